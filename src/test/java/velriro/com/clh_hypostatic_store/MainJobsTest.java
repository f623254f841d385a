/*
 * Robolectric tests cover the main screen after login. They check the tab fragments and how they
 * depend on role, the sliding menu and back key, the home summary and point giving, the scanner
 * and channel-app links, the employee card, the person-centre entries, and the simple viewer
 * screens. The main helper logs in and waits for the content fragment in R.id.fl to have a view.
 * tab, opens and card build on it to click, wait and consume started intents. upload posts a small
 * PNG over HTTP so ImageShowActivity has a real address to load.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

import com.zbar.lib.ZbarCaptureActivity;

import velriro.com.clh_hypostatic_store.activity.AboutUsActivity;
import velriro.com.clh_hypostatic_store.activity.AppDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.EmployeeCardActivity;
import velriro.com.clh_hypostatic_store.activity.ImageShowActivity;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;
import velriro.com.clh_hypostatic_store.activity.PayWebActivity;
import velriro.com.clh_hypostatic_store.activity.PersonAccountSettingActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterMessageActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterOrderActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterPaymentPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterSystemManage;
import velriro.com.clh_hypostatic_store.activity.ShopMaintenanceActivity;
import velriro.com.clh_hypostatic_store.fragment.HomeFindFragment;
import velriro.com.clh_hypostatic_store.fragment.HomeLeftFragment;
import velriro.com.clh_hypostatic_store.fragment.HomePageFragment;
import velriro.com.clh_hypostatic_store.fragment.HomePersonFragment;
import velriro.com.clh_hypostatic_store.fragment.TransactionManagementFragment;
import velriro.com.clh_hypostatic_store.fragment.TransactionRecordFragment;

public class MainJobsTest extends Host
{
    /**
     * This download page is opened both by the channel entry when no channel app is installed and
     * by AppDetailsActivity's download button.
     */
    private static final String CHANNEL_DOWNLOAD = "http://downloads.example/appdown/channel/index.html";

    @Test
    public void mainScreenOpensTabsByRoleHidesTheMenuAndWarnsBeforeExit() throws Exception
    {
        MainSlidingActivity main = main("owner");
        // The first fragment in R.id.fl is the home page; each radio button then swaps the
        // fragment held there.
        assertTrue(content(main) instanceof HomePageFragment);
        tab(main, R.id.RadioButton2, TransactionManagementFragment.class);
        tab(main, R.id.RadioButton3, HomeFindFragment.class);
        tab(main, R.id.RadioButton4, HomePersonFragment.class);
        tab(main, R.id.RadioButton1, HomePageFragment.class);

        View menu = main.findViewById(R.id.menu_frame);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof HomeLeftFragment);
        // The menu frame holds HomeLeftFragment but stays GONE until the menu is shown.
        assertEquals(View.GONE, menu.getVisibility());
        // The screen opens the menu only by the library's swipe, so the test opens it as the swipe would.
        main.getSlidingMenu().showMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        back(main);
        assertEquals(View.GONE, menu.getVisibility());
        // A back press while the menu is open closes it and shows no toast; the count taken before
        // proves this.
        assertEquals(toasts, ShadowToast.shownToastCount());
        main.getSlidingMenu().showMenu();
        tab(main, R.id.RadioButton3, HomeFindFragment.class);
        // Switching tabs while the menu is open also closes it.
        assertEquals(View.GONE, menu.getVisibility());

        // A second press within 3 s ends the process (System.exit), which would end the test JVM.
        back(main);
        // With the menu closed, the first back press only warns with a toast and does not finish
        // the activity.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        MainSlidingActivity staff = main("staff01");
        // For staff the second tab holds TransactionRecordFragment rather than the owner's
        // TransactionManagementFragment.
        tab(staff, R.id.RadioButton2, TransactionRecordFragment.class);
    }

    @Test
    public void homeShowsTheOwnersSummaryAndShopName() throws Exception
    {
        MainSlidingActivity main = main("owner");
        // Shop name, balance and the ll_add section are filled by an asynchronous load, so all
        // three are awaited together before the synchronous checks that follow.
        waitFor(() -> "好味餐厅".equals(text(main, R.id.tv_shopname))
                && "当前积分剩余： 5000".equals(text(main, R.id.tv_month_remaining))
                && main.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
        assertEquals("经营品类：中餐", text(main, R.id.tv_username));
        assertEquals("积分预警: 无", text(main, R.id.tv_integral_warning));
        assertEquals("本月购买积分： 0", text(main, R.id.tv_month_buy));
        assertEquals(View.GONE, main.findViewById(R.id.tv_ad_remind).getVisibility());
        // The owner sees neither the ll_set row nor the employee section of the home page.
        assertEquals(View.GONE, main.findViewById(R.id.ll_set).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.i_fragment_homepage_employee).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void homeLetsTheEmployeeGivePoints() throws Exception
    {
        MainSlidingActivity main = main("staff01");
        // Staff get the employee section and the manager section is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.i_fragment_homepage_manege).getVisibility());
        waitFor(() -> "好味餐厅".equals(text(main, R.id.tv_shopname)));
        View send = main.findViewById(R.id.bt_home_send_2);

        type(main, R.id.et_home_phone_number, "1390000000");
        type(main, R.id.et_home_name, "顾客甲");
        type(main, R.id.et_home_send_grade, "50");
        type(main, R.id.et_home_send_password, "111111");
        send.performClick();
        // The 10-digit phone is refused on the screen with a toast shown at once, before any
        // request.
        assertEquals("请填手机号码", ShadowToast.getTextOfLatestToast());

        type(main, R.id.et_home_phone_number, "13900000009");
        send.performClick();
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong pay password keeps the points entered, so the user can retry without retyping.
        assertEquals("50", text(main, R.id.et_home_send_grade));

        type(main, R.id.et_home_send_password, "666666");
        send.performClick();
        // The loading view appears at once on send, before the server answers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_view).getVisibility());
        waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(main, R.id.et_home_phone_number));
        assertEquals("", text(main, R.id.et_home_send_grade));
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
        // On success the phone and points fields are cleared, the loading view hides and the
        // button is clickable again.
        assertTrue(send.isClickable());

        // more points than an int holds still go to the server, which judges them
        type(main, R.id.et_home_phone_number, "13900000009");
        type(main, R.id.et_home_name, "顾客甲");
        // 99999999999 is larger than the int maximum of 2147483647, yet the server still gets it
        // and answers with its single-grant limit of 500.
        type(main, R.id.et_home_send_grade, "99999999999");
        type(main, R.id.et_home_send_password, "666666");
        send.performClick();
        waitFor(() -> "超过单笔最大赠送积分500".equals(ShadowToast.getTextOfLatestToast()));
        // a grant that cannot reach the server gives the button back
        offline();
        send.performClick();
        // The button is disabled right after the click and only becomes clickable again once the
        // failed request ends; the form still holds the values from the previous step.
        assertFalse(send.isClickable());
        waitFor(send::isClickable);
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void findOpensTheScannerAndTheChannelApp() throws Exception
    {
        MainSlidingActivity main = main("owner");
        tab(main, R.id.RadioButton3, HomeFindFragment.class);
        main.findViewById(R.id.ll_code).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still consume it and
        // build the scanner.
        assertTrue((shadowOf(main).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ZbarCaptureActivity scanner = next(main, ZbarCaptureActivity.class);
        // The scanner's form is the first child of the content view, with the code EditText at
        // index 0 and the confirm button at index 1.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("C1001");
        assertEquals("确定", ((TextView) form.getChildAt(1)).getText().toString());
        form.getChildAt(1).performClick();
        EmployeeCardActivity card = next(scanner, EmployeeCardActivity.class);
        // The typed code is passed to the card screen as the employees_accountId extra.
        assertEquals("C1001", card.getIntent().getStringExtra("employees_accountId"));

        main.findViewById(R.id.CLH_Channel).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // While the channel package is not installed, the entry opens the download page with
        // ACTION_VIEW.
        assertEquals(CHANNEL_DOWNLOAD, download.getDataString());

        ComponentName channel = new ComponentName("velriro.com.clh_channel", "velriro.com.clh_channel.activity.TheInitialActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(channel);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(channel, launcher);
        main.findViewById(R.id.CLH_Channel).performClick();
        // Once a launcher activity for the channel package is registered with the shadow package
        // manager, the same tap starts that activity directly.
        assertEquals(channel, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void employeeCardShowsTheScannedPersonAndBindsThem() throws Exception
    {
        MainSlidingActivity main = main("owner");
        // The home page is allowed to finish loading before the card screen is opened.
        waitFor(() -> "好味餐厅".equals(text(main, R.id.tv_shopname))
                && main.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
        EmployeeCardActivity card = card("C1001");
        View loading = card.findViewById(R.id.employees_loading_view);
        // The loading view shows right after setup, while the employee lookup is in flight.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> "周渠道".equals(text(card, R.id.tv_name)));
        assertEquals("QD0001", text(card, R.id.tv_number));
        assertEquals("渠道经理", text(card, R.id.tv_employee_position));
        assertEquals("13900000001", text(card, R.id.tv_phone));
        assertEquals("华南渠道", text(card, R.id.tv_belonging));
        assertEquals(View.GONE, loading.getVisibility());
        // A found employee's details fill the card, the loading view hides and the bind button
        // shows.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_bing).getVisibility());

        card.findViewById(R.id.tv_bing).performClick();
        // A successful bind finishes the card screen.
        waitFor(card::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        EmployeeCardActivity unknown = card("C4040");
        // For an unknown code the bind button stays hidden, the not-found toast appears and
        // loading ends.
        assertEquals(View.GONE, unknown.findViewById(R.id.tv_bing).getVisibility());
        waitFor(() -> "未找到该业务员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.employees_loading_view).getVisibility());

        offline();
        EmployeeCardActivity unreached = card("C1001");
        // When offline, the test only requires that the loading view is hidden again after the
        // failed lookup.
        waitFor(() -> unreached.findViewById(R.id.employees_loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void personCenterShowsBalanceAndCodeOpensItsEntriesAndLogsOut() throws Exception
    {
        MainSlidingActivity main = main("owner");
        tab(main, R.id.RadioButton4, HomePersonFragment.class);
        // For the owner, the pay-password entry reads as the change-password label.
        assertEquals("修改支付密码", text(main, R.id.tv_pay_account));
        waitFor(() -> "积分： 5000".equals(text(main, R.id.tv_integral))
                && "邀请码： INV1001".equals(text(main, R.id.tv_invitation)));
        // tv_shop_name shows the login name, not the shop name seen on the home page.
        assertEquals("owner", text(main, R.id.tv_shop_name));

        // opens consumes each started intent, so every following check sees only the screen its
        // own click opened.
        opens(main, R.id.ll_about_us, AboutUsActivity.class);
        opens(main, R.id.ll_message, PersonCenterMessageActivity.class);
        opens(main, R.id.ll_order, PersonCenterOrderActivity.class);
        opens(main, R.id.ll_system, PersonCenterSystemManage.class);
        opens(main, R.id.ll_shop, ShopMaintenanceActivity.class);
        opens(main, R.id.ll_account, PersonAccountSettingActivity.class);
        opens(main, R.id.ll_pay_account, PersonCenterPaymentPasswordActivity.class);
        // The invitation code text opens the web screen with a fixed URL and title passed as
        // extras.
        Intent page = opens(main, R.id.tv_invitation, PayWebActivity.class);
        assertEquals("http://shop.example/wap/invitation_code.jhtml", page.getStringExtra("url"));
        assertEquals("邀请码说明", page.getStringExtra("titleTextView"));

        opens(main, R.id.bt_log_out, NameLoginActivity.class);
        // Logging out starts the name login screen and finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void viewerScreensShowWhatTheirCallersPass() throws Exception
    {
        String imageurl = upload();
        ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent().putExtra("imageurl", imageurl)).setup().get();
        // The image screen hides its action bar.
        assertFalse(image.getSupportActionBar().isShowing());
        ImageView shown = (ImageView) image.findViewById(R.id.iv_show);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        // The width of 3 matches the 3x2 PNG that upload posted, which shows the bitmap came from
        // that address.
        assertEquals(3, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        ImageShowActivity none = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
        // Without an imageurl extra the image view gets no drawable.
        assertNull(((ImageView) none.findViewById(R.id.iv_show)).getDrawable());

        String url = "http://shop.example/wap/invitation_code.jhtml";
        PayWebActivity web = Robolectric.buildActivity(PayWebActivity.class,
                new Intent().putExtra("url", url).putExtra("titleTextView", "邀请码说明")).setup().get();
        assertEquals("邀请码说明", web.getSupportActionBar().getTitle());
        // The web screen uses the titleTextView extra as its action bar title and loads the url
        // extra in its WebView.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("实体商家", text(about, R.id.tv_app_name));
        assertEquals("版本 1.0", text(about, R.id.tv_version));

        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
        assertEquals("渠道版客户端", text(details, R.id.tv_app_name));
        details.findViewById(R.id.bt_download).performClick();
        // The download button opens the same page as the channel entry on the find tab.
        assertEquals(CHANNEL_DOWNLOAD, shadowOf(details).getNextStartedActivity().getDataString());
    }

    private static MainSlidingActivity main(String user) throws Exception
    {
        // Every account used here logs in with 123456, and next takes the main activity that the
        // login started.
        MainSlidingActivity main = next(login(user, "123456"), MainSlidingActivity.class);
        // The content fragment is added asynchronously, so both the fragment and its view are
        // awaited before any view lookup.
        waitFor(() -> content(main) != null && content(main).getView() != null);
        return main;
    }

    private static Fragment content(MainSlidingActivity main)
    {
        // Returns null until a fragment has been added to R.id.fl.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl);
    }

    private static void tab(MainSlidingActivity main, int button, Class<? extends Fragment> type) throws Exception
    {
        main.findViewById(button).performClick();
        // Waiting for the fragment to be resumed, not just present, means later findViewById calls
        // see the new tab's views.
        waitFor(() -> type.isInstance(content(main)) && content(main).isResumed());
    }

    private static EmployeeCardActivity card(String code)
    {
        // The code is passed as employees_accountId, as the scanner does.
        return Robolectric.buildActivity(EmployeeCardActivity.class,
                new Intent().putExtra("employees_accountId", code)).setup().get();
    }

    private static Intent opens(Activity from, int view, Class<? extends Activity> type)
    {
        from.findViewById(view).performClick();
        // Consumes the next started intent, and throws a NullPointerException if the click started
        // nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void back(Activity activity)
    {
        // Sends a down and then an up event, as a real key press would, so the activity's back
        // handling runs whichever event it acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Puts a 3x2 PNG on the stand-in file server as an upload would and returns its address. */
    private static String upload() throws Exception
    {
        // Builds an all-zero 3x2 RGB image as PNG bytes in memory.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // setDoOutput makes this request a POST with a body.
        HttpURLConnection http = (HttpURLConnection) new URL("http://files.example/upload").openConnection();
        http.setDoOutput(true);
        // The boundary xx declared here must match the --xx markers written into the body below.
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=xx");
        try (OutputStream out = http.getOutputStream())
        {
            // The body holds one part named file, with headers ending in a blank line before the
            // PNG bytes.
            out.write("--xx\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.write(png.toByteArray());
            // The closing boundary ends with -- to mark the last part; the try block closes the
            // stream before the response is read.
            out.write("\r\n--xx--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes Scanner return the whole response as a single token.
        String json = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Keeps only the fileUrl value; if the response has no fileUrl key, replaceAll returns the
        // JSON unchanged.
        return json.replaceAll(".*\"fileUrl\":\"([^\"]+)\".*", "$1");
    }
}
