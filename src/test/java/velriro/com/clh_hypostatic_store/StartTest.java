package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;

public class StartTest extends Host
{
    @Test
    public void launcherShowsTheLoginFormOnceTheVersionCheckAnswers() throws Exception
    {
        final NameLoginActivity login = Robolectric.buildActivity(NameLoginActivity.class).setup().get();
        assertFalse(login.getSupportActionBar().isShowing());
        assertEquals(View.GONE, login.findViewById(R.id.bt_login).getVisibility());
        long begin = System.currentTimeMillis();
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return login.findViewById(R.id.bt_login).getVisibility() == View.VISIBLE;
            }
        });
        // The screen's own fallback shows the form after 5 seconds; the version check is sooner.
        assertTrue(System.currentTimeMillis() - begin < 4000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_username).getVisibility());
    }
}
