/*
 * Checks how the launcher starts against the server store. With the usual version reply the login
 * form appears and no dialog is raised. With a newer version marked as forced, a dialog names that
 * version and its positive button opens the download address with ACTION_VIEW.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

public class StartTest extends Host
{
    @Test
    public void launcherShowsTheLoginFormOnceConnected() throws Exception
    {
        NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
        View form = login.findViewById(R.id.i_login_activity_name);
        // The login screen hides its action bar.
        assertFalse(login.getSupportActionBar().isShowing());
        // The login button is not visible right after setup, so it is awaited before the other
        // field is checked.
        waitFor(() -> form.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_username).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForcedNewerVersionAsksForTheDownload() throws Exception
    {
        // numbers, not text: 1.10 is newer than 1.9
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        StandInServer.store().verCode = "1.10";
        // With forceUpdate set to "1" the version reply marks the update as required.
        StandInServer.store().forceUpdate = "1";
        NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.10"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(StandInServer.store().downloadUrl, download.getDataString());
        // The dialog is still showing after the download is opened, so that button does not
        // dismiss a forced update.
        assertTrue(dialog.isShowing());
    }
}
