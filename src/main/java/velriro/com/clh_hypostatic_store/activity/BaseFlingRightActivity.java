/*
 * Screens extending this see each touch event first: a GestureDetector, built lazily on the first
 * event, checks for a long, mostly horizontal, fast rightward fling and calls finish, while normal
 * dispatch still runs. It also offers a short-toast helper.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/** Base of the app's screens: a fling to the right finishes the screen. */
public class BaseFlingRightActivity extends SherlockFragmentActivity
{
    protected String tag = getClass().getSimpleName();
    private GestureDetector flingDetector;

    protected void toastShort(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (flingDetector == null)
        {
            flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
            {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
                {
                    if (e1 == null)
                    {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = Math.abs(e2.getY() - e1.getY());
                    // 100 dp in pixels; at density 2.0 the finger must travel over 200 px to the
                    // right.
                    float minDistance = 100 * getResources().getDisplayMetrics().density;
                    // Example: dx 300, dy 100, vx 1500, vy 500 passes; dy 160 fails because it
                    // must stay under dx/2 = 150.
                    if (dx > minDistance && dy < dx / 2 && velocityX > 2 * Math.abs(velocityY))
                    {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        flingDetector.onTouchEvent(ev);
        // The detector's result is ignored, so children still receive the event even when a fling
        // finishes the screen.
        return super.dispatchTouchEvent(ev);
    }
}
