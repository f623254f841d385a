package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

public class StartTest extends Host
{
    @Test
    public void launcherShowsTheLoginFormOnceTheVersionCheckAnswers() throws Exception
    {
        NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
        View form = login.findViewById(R.id.i_login_activity_name);
        assertFalse(login.getSupportActionBar().isShowing());
        assertEquals(View.GONE, form.findViewById(R.id.bt_login).getVisibility());
        long begin = System.currentTimeMillis();
        waitFor(() -> form.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE);
        // The screen's own fallback shows the form after 5 seconds; the version check is sooner.
        assertTrue(System.currentTimeMillis() - begin < 4000);
        assertEquals(View.VISIBLE, form.findViewById(R.id.et_username).getVisibility());
    }
}
