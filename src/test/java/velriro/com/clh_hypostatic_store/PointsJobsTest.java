/*
 * Robolectric tests cover the owner's points management tab, the giving screen and the paged
 * record list. management logs in and opens the second tab from the login's intent, keeping the
 * ActivityController so a test can pause and resume. give fills the giving form and returns the
 * resulting toast, and PayPasswordJobsTest also uses it. pullUpAtTheEnd and swipeUp drive the
 * pull-to-refresh list with real touch events, and rows counts its data rows.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import velriro.com.clh_hypostatic_store.activity.GivingIntegralActivity;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.activity.PayWebActivity;
import velriro.com.clh_hypostatic_store.activity.TransactionRecordActivity;

public class PointsJobsTest extends Host
{
    @Test
    public void managementShowsTheBalanceSellsPointsAndOpensEachRecordList() throws Exception
    {
        MainSlidingActivity main = management().get();
        // The owner's management tab hides the distribution and receive sections.
        assertEquals(View.GONE, main.findViewById(R.id.ll_distribution).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_receive).getVisibility());
        main.findViewById(R.id.ll_save).performClick();
        // The record entries open TransactionRecordActivity with flag 5 for ll_save and flag 6 for
        // ll_give.
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("flag", 0));
        main.findViewById(R.id.ll_give).performClick();
        Intent give = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionRecordActivity.class.getName(), give.getComponent().getClassName());
        assertEquals(6, give.getIntExtra("flag", 0));

        main.findViewById(R.id.bt_save).performClick();
        // Buying with no amount chosen is refused with a toast.
        assertEquals("请选择积分数量", ShadowToast.getTextOfLatestToast());
        TextView unit = (TextView) main.findViewById(R.id.tv_integral_unit);
        unit.performClick();
        // The amount choices open in a popup window, reached here through the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView amounts = (ListView) popup.getContentView().findViewById(R.id.list_view);
        // The four amounts run from 100 to 5000, and they are awaited because the list fills
        // asynchronously.
        waitFor(() -> amounts.getChildCount() == 4);
        assertEquals("100", text(amounts.getChildAt(0), R.id.tv1));
        assertEquals("5000", text(amounts.getChildAt(3), R.id.tv1));
        amounts.performItemClick(amounts.getChildAt(1), 1, 1);
        assertFalse(popup.isShowing());
        // Choosing row 1 closes the popup and puts 500 in the unit field.
        assertEquals("500", unit.getText().toString());
        main.findViewById(R.id.bt_save).performClick();
        // peek waits without consuming the intent, and next then consumes it to build the pay
        // screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        PayWebActivity pay = next(main, PayWebActivity.class);
        assertEquals("网页支付", pay.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
        // The order number in sn is SO, then 8 digits, then 0003.
        assertTrue(url, url.matches("http://pay\\.example/pay\\?sn=SO\\d{8}0003"));
    }

    @Test
    public void givingPointsChecksThePayPasswordAndLowersTheBalance() throws Exception
    {
        // The controller is kept so the main screen can be paused and resumed below.
        ActivityController<MainSlidingActivity> controller = management();
        MainSlidingActivity main = controller.get();
        main.findViewById(R.id.bt_giving).performClick();
        GivingIntegralActivity giving = next(main, GivingIntegralActivity.class);
        // A 10-digit phone is refused on the giving screen.
        assertEquals("请输入正确的手机号", give(giving, "1390000000", "100", "666666"));
        assertEquals("支付密码错误", give(giving, "13900000001", "100", "123456"));
        assertEquals("赠送成功", give(giving, "13900000001", "100", "666666"));
        // A successful grant clears the pay password field.
        assertEquals("", ((EditText) giving.findViewById(R.id.et_home_send_password)).getText().toString());
        // An amount beyond the balance is refused by the server.
        assertEquals("积分余额不足", give(giving, "13900000001", "99999999999", "666666"));

        controller.pause().resume();
        TextView balance = (TextView) main.findViewById(R.id.tv_integral_remaining);
        // After one successful grant of 100 the resumed tab shows 5000 - 100 = 4900.
        waitFor(() -> "当前店铺余额： 4900".equals(balance.getText().toString()));

        // a grant that cannot reach the server gives the button back (give waits for it)
        offline();
        // The result is not checked; give returns only once the send button is clickable again.
        give(giving, "13900000001", "100", "666666");

        // without a saved login the button still opens the giving screen
        RuntimeEnvironment.getApplication().getSharedPreferences("MyLoginOut", Context.MODE_PRIVATE).edit().clear().commit();
        // With the MyLoginOut preferences cleared, a new main screen is built from the same
        // intent.
        MainSlidingActivity unknown = Robolectric.buildActivity(MainSlidingActivity.class, main.getIntent()).setup().get();
        unknown.findViewById(R.id.RadioButton2).performClick();
        // The second tab's view is added asynchronously, so the test waits until bt_giving exists.
        waitFor(() -> unknown.findViewById(R.id.bt_giving) != null);
        unknown.findViewById(R.id.bt_giving).performClick();
        assertEquals(GivingIntegralActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordsShowOneKindAPageAtATimeUntilTheEnd() throws Exception
    {
        login("owner", "123456");
        // Flag 6 asks for the giving records, the same kind that ll_give opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionRecordActivity.class).putExtra("flag", 6);
        TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // The first page holds 20 rows.
        waitFor(() -> rows(list) == 20);
        // Header views come first among the children, so the first data row sits at
        // getHeaderViewsCount.
        View first = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("1", text(first, R.id.tv_number));
        assertEquals("李小明", text(first, R.id.tv_person));
        assertEquals("10", text(first, R.id.tv_score));
        assertEquals("2024-04-28 10:00:00", text(first, R.id.tv_time));

        pullUpAtTheEnd(records, list);
        // Pulling up at the end loads the next page, 5 more rows for 25 in all.
        waitFor(() -> rows(list) == 25);
        pullUpAtTheEnd(records, list);
        // getChildAt takes an index among visible children, so the adapter position one above the
        // last visible one is shifted by the first visible position.
        View last = list.getChildAt(list.getLastVisiblePosition() - 1 - list.getFirstVisiblePosition());
        assertEquals("25", text(last, R.id.tv_number));
        assertEquals("250", text(last, R.id.tv_score));
        // Row 25 shows a score of 250, and a second pull past it only gives the end-of-list toast.
        assertEquals("已加载到底部", ShadowToast.getTextOfLatestToast());

        // a reload that cannot reach the server closes the pull
        PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.mPullToRefreshListView);
        // Any refresh still running from the earlier pulls must end first, so isRefreshing below
        // reflects only the new pull.
        waitFor(() -> !pull.isRefreshing());
        offline();
        pullDown(pull);
        // The pull down starts a refresh at once, and it ends after the request fails.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
    }

    /** Logs in as the owner and opens the main screen's second tab; waits for the balance. */
    private static ActivityController<MainSlidingActivity> management() throws Exception
    {
        // The main activity is built from the intent the login started, which keeps its role
        // extras.
        Intent intent = shadowOf(login("owner", "123456")).getNextStartedActivity();
        ActivityController<MainSlidingActivity> controller = Robolectric.buildActivity(MainSlidingActivity.class, intent).setup();
        controller.get().findViewById(R.id.RadioButton2).performClick();
        // The tab's view appears asynchronously, so the null check keeps text from looking up a
        // missing view.
        waitFor(() -> controller.get().findViewById(R.id.tv_integral_remaining) != null
                && "当前店铺余额： 5000".equals(text(controller.get(), R.id.tv_integral_remaining)));
        return controller;
    }

    /** Fills the giving form, taps send, waits for the answer; returns the message shown. */
    static String give(Activity giving, String phone, String points, String payPassword) throws Exception
    {
        ((EditText) giving.findViewById(R.id.et_home_phone_number)).setText(phone);
        ((EditText) giving.findViewById(R.id.et_home_send_grade)).setText(points);
        ((EditText) giving.findViewById(R.id.et_home_send_password)).setText(payPassword);
        // The send button is tapped to submit the filled form.
        View send = giving.findViewById(R.id.bt_home_send);
        send.performClick();
        // If a check on the screen refuses the form and the button never becomes unclickable, the
        // wait passes at once and the toast just shown is returned.
        waitFor(send::isClickable);
        return ShadowToast.getTextOfLatestToast();
    }

    static int rows(ListView list)
    {
        // Counts data rows only; for example, a count of 22 with one header and one footer gives
        // 20.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Swipes up on the screen until the list shows its last row, then once more to pull. */
    private static void pullUpAtTheEnd(Activity activity, ListView list)
    {
        // Swipes at least once, until the last visible position reaches getCount() - 1, which
        // includes footers.
        do
        {
            swipeUp(activity, list);
        }
        while (list.getLastVisiblePosition() < list.getCount() - 1);
        // The extra swipe at the end is the one that makes the list pull up to load more.
        swipeUp(activity, list);
    }

    private static void swipeUp(Activity activity, View over)
    {
        int[] at = new int[2];
        over.getLocationInWindow(at);
        float x = at[0] + over.getWidth() / 2f;
        // The swipe starts at the horizontal centre and at 80 percent of the view's height.
        float y = at[1] + over.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
        {
            // Ten moves, 10 ms apart, each 40 px higher than the start, for 400 px in all; for
            // example, from y = 500 it moves to 460, 420 and so on up to 100.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        // The up event lands at the last move position 110 ms after the down event, which ends the
        // gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
    }
}
