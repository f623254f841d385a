/*
 * Subclasses pass a title resource to the constructor, which onCreate applies after the
 * sliding-menu setup; exitApp runs a two-press exit through the isExitApp flag, which a Timer
 * thread clears after 3000 ms.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

import velriro.com.clh_hypostatic_store.MyApplication;

/** Base of the main screen: the SlidingMenu activity with a title and the double-back exit. */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity
{
    private final int titleRes;
    /**
     * Set by the first press and read by the second; cleared from the Timer's background thread.
     */
    protected boolean isExitApp = false;

    public BaseSlidingFragmentActivity(int titleRes)
    {
        this.titleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(titleRes);
    }

    /** First back press warns; a second within 3 s finishes every screen and ends the process. */
    protected void exitApp()
    {
        if (isExitApp)
        {
            try
            {
                // Only screens registered in MyApplication.setActivities are finished; null
                // entries are skipped.
                for (Activity activity : MyApplication.setActivities)
                {
                    if (activity != null)
                    {
                        activity.finish();
                    }
                }
                MyApplication.session = "";
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e)
            {
                // Any exception while finishing screens is only logged, and the process keeps
                // running.
                e.printStackTrace();
            }
        } else
        {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            isExitApp = true;
            // Each first press starts a new Timer; a press after the window closes warns again and
            // restarts it.
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    isExitApp = false;
                }
            }, 3000);
        }
    }
}
