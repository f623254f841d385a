/*
 * Robolectric tests drive the name login, SMS phone login and forgotten-password screens through
 * their views. They judge each outcome by the latest toast, the intent the screen started, or the
 * saved preferences. Replies from the server arrive asynchronously, so the tests use the inherited
 * waitFor before reading results. In each test the offline() case comes last, after the cases that
 * need the server. assertMain and assertStarted consume the intent that a login screen started and
 * check where it leads.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import velriro.com.clh_hypostatic_store.activity.ForgetPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;
import velriro.com.clh_hypostatic_store.activity.PhoneLoginActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterFailedActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterWaitingActivity;
import velriro.com.clh_hypostatic_store.tool.Constant;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class LoginJobsTest extends Host
{
    @Test
    public void loginOpensTheScreenForEachAccountAndRefusesMistakes() throws Exception
    {
        // The password is filled but the username is left empty, so the username check is
        // exercised alone.
        NameLoginActivity screen = launch();
        View form = screen.findViewById(R.id.i_login_activity_name);
        ((EditText) form.findViewById(R.id.et_password)).setText("123456");
        form.findViewById(R.id.bt_login).performClick();
        // The toast is read straight after the click with no wait, so this check happens on the
        // screen before any request is sent.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // Records when the first tap happened, so the wrong-password tap further down can be
        // spaced past the screen's repeat-tap window.
        long tapped = System.currentTimeMillis();

        // Owner and staff accounts both reach the main screen and differ only in the role extra (5
        // and 6), while waiting and rejected accounts are sent to the registration-status screens
        // instead.
        assertMain(login("owner", "123456"), 5);
        assertMain(login("staff01", "123456"), 6);
        assertStarted(login("waiting", "123456"), RegisterWaitingActivity.class);
        assertStarted(login("rejected", "123456"), RegisterFailedActivity.class);

        // The screen ignores a second tap within 2.5 s of the first.
        settle(Math.max(0, tapped + 2600 - System.currentTimeMillis()));
        ((EditText) form.findViewById(R.id.et_username)).setText("owner");
        ((EditText) form.findViewById(R.id.et_password)).setText("654321");
        // The settle before this waits until 2.6 s after tapped, 100 ms past the window; for
        // example, if 1.9 s have passed it waits 0.7 s, and if more than 2.6 s have passed
        // Math.max clamps the wait to 0.
        form.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login the loading view is hidden again, so the form can be used again.
        assertEquals(View.GONE, screen.findViewById(R.id.login_loading_view).getVisibility());
        // A wrong password starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The Account preferences have no Password key, so a failed login leaves no stored
        // password behind.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE).contains("Password"));

        // a login that cannot reach the server gives the form back with the reason
        NameLoginActivity cut = launch();
        // A fresh screen is launched for the offline case rather than reusing the first one.
        View again = cut.findViewById(R.id.i_login_activity_name);
        // The connection is cut after the screen exists and before the tap, so only the login
        // request meets the failure.
        offline();
        ((EditText) again.findViewById(R.id.et_username)).setText("owner");
        ((EditText) again.findViewById(R.id.et_password)).setText("123456");
        again.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "未连接到服务器".equals(ShadowToast.getTextOfLatestToast()));
        // The loading view is gone once the failure toast shows, which gives the form back.
        assertEquals(View.GONE, cut.findViewById(R.id.login_loading_view).getVisibility());
    }

    @Test
    public void phoneLoginRequestsAnSmsCodeAndLogsInWithIt() throws Exception
    {
        // The screen is built before connected() is called; each request is made only by a later
        // click.
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        connected();
        EditText phone = (EditText) screen.findViewById(R.id.et_phone);
        TextView getCode = (TextView) screen.findViewById(R.id.tv_get_validate_code);
        // Ten digits are one short, so the request is refused on the screen with a synchronous
        // toast, and the check further down confirms that no code was recorded for that number.
        phone.setText("1390000111");
        getCode.performClick();
        assertEquals("请输入正确位手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000001");
        getCode.performClick();
        // StandInServer.sentCode returns the code recorded for a phone, and stays null until a
        // request reaches it.
        waitFor(() -> StandInServer.sentCode("13800000001") != null);
        waitFor(() -> !getCode.isEnabled());
        // While the code button is disabled its text is digits only, such as a countdown value,
        // rather than its label.
        assertTrue(getCode.getText().toString().matches("\\d+"));
        assertNull(StandInServer.sentCode("1390000111"));

        // the server checks the code: none, a wrong one, then the one sent
        EditText code = (EditText) screen.findViewById(R.id.et_validate_code);
        // Tapping login with the code field empty is refused on the screen.
        screen.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String sms = StandInServer.sentCode("13800000001");
        // Picks a code that must differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.bt_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen in place without navigating.
        assertNull(shadowOf(screen).getNextStartedActivity());
        code.setText(sms);
        screen.findViewById(R.id.bt_login).performClick();
        waitFor(screen::isFinishing);
        assertEquals(MainSlidingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Logging in by this phone signs in the owner account, as the saved login's username
        // shows.
        assertEquals("owner", Tools.GetLoginOut().username);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception
    {
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        connected();
        EditText name = (EditText) screen.findViewById(R.id.et_name);
        EditText code = (EditText) screen.findViewById(R.id.et_validate_code);
        // Requesting a code with no account name is refused locally.
        screen.findViewById(R.id.tv_get_validate_code).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        name.setText("owner");
        screen.findViewById(R.id.tv_get_validate_code).performClick();
        // For a reset the code is requested by account name, and sentCode is keyed by "owner" here
        // rather than by a phone number.
        waitFor(() -> "验证码已下发至注册时绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) screen.findViewById(R.id.et_r_password)).setText("abc7890");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("abc7890");
        String sms = StandInServer.sentCode("owner");
        // Uses the same trick to pick a wrong code as the phone test: 111111 when the sent code is
        // 000000, else 000000.
        code.setText(sms.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.bt_reset_password).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the reset screen open.
        assertFalse(screen.isFinishing());

        code.setText(sms);
        screen.findViewById(R.id.bt_reset_password).performClick();
        waitFor(screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The new password logs in and reaches the main screen with the owner's role 5.
        assertMain(login("owner", "abc7890"), 5);

        // a code request that fails lets the user ask again
        ForgetPasswordActivity cut = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The connection is cut after the screen is built; the test then only waits for the code
        // button to come back enabled after the failed request.
        offline();
        ((EditText) cut.findViewById(R.id.et_name)).setText("owner");
        cut.findViewById(R.id.tv_get_validate_code).performClick();
        waitFor(() -> cut.findViewById(R.id.tv_get_validate_code).isEnabled());
    }

    /**
     * getIntExtra defaults to 0, so a missing MainJump or role extra fails these checks rather
     * than passing.
     */
    private static void assertMain(NameLoginActivity login, int role)
    {
        Intent intent = assertStarted(login, MainSlidingActivity.class);
        assertEquals(1, intent.getIntExtra(Constant.MainJump, 0));
        assertEquals(role, intent.getIntExtra("role", 0));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one. If
     * nothing was started, intent is null and getComponent throws a NullPointerException.
     */
    private static Intent assertStarted(NameLoginActivity login, Class<?> type)
    {
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
