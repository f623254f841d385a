/*
 * Robolectric tests cover the pay password screens (forgot, first setting and change) and the
 * account screen's login-password change. Each test logs in as the owner, fills a screen through
 * submit, and reads the toast it shows. Success is then proved on a later screen: by giving points
 * with the new pay password through PointsJobsTest.give, or by logging in again with the new login
 * password. submit waits for the toast count to grow, so two answers with the same text are still
 * told apart.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import velriro.com.clh_hypostatic_store.activity.ForgetPayPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.GivingIntegralActivity;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.activity.PersonAccountSettingActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterPaymentPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.SettingPayPasswordActivity;

public class PayPasswordJobsTest extends Host
{
    @Test
    public void forgottenPayPasswordIsReplacedWithoutTheOldOne() throws Exception
    {
        // The test logs in first; the pay password screen is built afterwards.
        login("owner", "123456");
        ForgetPayPasswordActivity forget = Robolectric.buildActivity(ForgetPayPasswordActivity.class).setup().get();
        // This screen hides et_password, so every submit here passes null for it.
        assertEquals(View.GONE, forget.findViewById(R.id.et_password).getVisibility());
        assertEquals("两次输入密码不一致", submit(forget, null, "111111", "222222"));
        assertEquals("支付密码修改成功", submit(forget, null, "111111", "111111"));
        assertTrue(forget.isFinishing());
        // The earlier pay password 666666 is now refused, and the one just set is accepted.
        assertEquals("支付密码错误", give("666666"));
        assertEquals("赠送成功", give("111111"));
    }

    @Test
    public void payPasswordIsSetAndThenRequired() throws Exception
    {
        login("owner", "123456");
        SettingPayPasswordActivity setting = Robolectric.buildActivity(SettingPayPasswordActivity.class).setup().get();
        // The setting screen hides the old-password row, so it is again skipped with null.
        assertEquals(View.GONE, setting.findViewById(R.id.ll_old).getVisibility());
        // Five digits are refused; the pay password must be exactly 6 long.
        assertEquals("密码长度为6", submit(setting, null, "22222", "22222"));
        assertEquals("支付密码设置成功", submit(setting, null, "222222", "222222"));
        assertTrue(setting.isFinishing());
        assertEquals("赠送成功", give("222222"));
    }

    @Test
    public void payPasswordIsChangedOnlyWithTheRightOldOne() throws Exception
    {
        login("owner", "123456");
        PersonCenterPaymentPasswordActivity change = Robolectric.buildActivity(PersonCenterPaymentPasswordActivity.class).setup().get();
        // 123456 is refused as the old pay password, which keeps the screen open; 666666 is
        // accepted.
        assertEquals("原支付密码错误", submit(change, "123456", "333333", "333333"));
        assertFalse(change.isFinishing());
        assertEquals("支付密码修改成功", submit(change, "666666", "333333", "333333"));
        assertTrue(change.isFinishing());
        assertEquals("赠送成功", give("333333"));
    }

    @Test
    public void accountShowsItsDataAndChangesTheLoginPassword() throws Exception
    {
        login("owner", "123456");
        PersonAccountSettingActivity account = Robolectric.buildActivity(PersonAccountSettingActivity.class).setup().get();
        // The account data loads asynchronously, so the login name is awaited first.
        waitFor(() -> "owner".equals(text(account, R.id.tv_login_name)));
        assertEquals("13800000001", text(account, R.id.tv_phone_numbers));
        assertEquals("owner@mail.example", text(account, R.id.tv_email));
        // Here et_now_password is the old password and et_password the new one.
        assertEquals("密码长度为6-16之间", submit(account, "abcde", "123456", "abcde"));
        assertEquals("原密码错误", submit(account, "abcdef", "654321", "abcdef"));
        assertFalse(account.isFinishing());
        assertEquals("密码修改成功", submit(account, "abcdef", "123456", "abcdef"));
        assertTrue(account.isFinishing());
        // The changed password logs in and reaches the main screen.
        next(login("owner", "abcdef"), MainSlidingActivity.class);
    }

    /** Types into the form's et_password (skipped when null), et_now_password and et_confirm_password,
     *  taps bt_up and waits for the message it then shows. */
    private static String submit(Activity screen, String password, String nowPassword, String confirm) throws Exception
    {
        // Null skips et_password for screens where it is hidden.
        if (password != null)
        {
            ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        }
        ((EditText) screen.findViewById(R.id.et_now_password)).setText(nowPassword);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
        // The count is taken before the click, so waiting for it to grow catches a new toast even
        // when its text repeats the previous one.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.bt_up).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Gives 10 points with the pay password on a new giving screen; returns the answer shown. */
    private static String give(String payPassword) throws Exception
    {
        // A new giving screen is built for each call, and each one gives 10 points to 13900000001.
        GivingIntegralActivity giving = Robolectric.buildActivity(GivingIntegralActivity.class).setup().get();
        return PointsJobsTest.give(giving, "13900000001", "10", payPassword);
    }
}
