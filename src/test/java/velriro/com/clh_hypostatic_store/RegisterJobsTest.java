/*
 * Drives shop registration end to end under Robolectric, from the login screen's register link
 * through the basic form, the qualification photo uploads, the waiting screen and a rejected
 * shop's resubmission. Each test works by clicking views and typing into fields. It reads results
 * from the latest toast and from the intents an activity starts, and moves to the next screen with
 * Host's next helper. The pick helper opens a field's popup list, collects the names listed and
 * taps one. The upload helper walks through the photo chooser, the gallery answer and the crop
 * answer. Server-side accounts are read and changed through StandInServer.store().
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.shop.ShopRegisterIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import standin.Store;
import velriro.com.clh_hypostatic_store.activity.ImageShowActivity;
import velriro.com.clh_hypostatic_store.activity.NameLoginActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterBasicActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterFailedActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterQualificationActivity;
import velriro.com.clh_hypostatic_store.activity.RegisterWaitingActivity;

public class RegisterJobsTest extends Host
{
    @Test
    public void newShopRegistersFromTheListsAndItsLoginWaitsForAudit() throws Exception
    {
        // The flow starts on the login screen; its name-login form holds both the register link
        // and, later, the username, password and login button used at the end.
        NameLoginActivity login = launch();
        View form = login.findViewById(R.id.i_login_activity_name);
        form.findViewById(R.id.tv_name_register).performClick();
        RegisterBasicActivity screen = next(login, RegisterBasicActivity.class);
        type(screen, R.id.et_basic_name, "newshop");
        type(screen, R.id.et_basic_password, "abc12345");
        type(screen, R.id.et_basic_confirm_password, "abc12345");
        type(screen, R.id.et_basic_email, "newshop@mail.example");
        type(screen, R.id.et_basic_phone, "13900001111");
        type(screen, R.id.et_basic_contact, "王");
        // A one-character contact must stop the next button with the length toast, so this rule is
        // checked before any request is sent.
        screen.findViewById(R.id.bt_next).performClick();
        assertEquals("联系人长度为2-4位中文", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_basic_contact, "王小二");
        type(screen, R.id.et_basic_contact_phone, "13900002222");
        // Each pick returns the names the popup listed, so these asserts pin the province, city
        // and scope lists the server returns for each earlier choice.
        assertEquals(Arrays.asList("广东省", "北京市"), pick(screen, R.id.tv_agent_province, "广东省"));
        assertEquals(Arrays.asList("广州市", "深圳市"), pick(screen, R.id.tv_agent_city, "深圳市"));
        pick(screen, R.id.tv_agent_origion, "福田区");
        assertEquals(Arrays.asList("餐饮美食", "生活服务", "休闲娱乐"), pick(screen, R.id.tv_shop_scope1, "餐饮美食"));
        assertEquals(Arrays.asList("中餐", "快餐小吃"), pick(screen, R.id.tv_shop_scope2, "快餐小吃"));
        type(screen, R.id.et_details_address, "福华路8号");
        type(screen, R.id.et_qualification_company_name, "小二快餐");
        // another city takes the district of the old one away
        pick(screen, R.id.tv_agent_city, "广州市");
        // The cleared district field shows its hint again, and the next click proves that an empty
        // district blocks submission with its own toast.
        assertEquals("选择区域", text(screen, R.id.tv_agent_origion));
        screen.findViewById(R.id.bt_next).performClick();
        assertEquals("请选择区", ShadowToast.getTextOfLatestToast());
        pick(screen, R.id.tv_agent_origion, "天河区");
        screen.findViewById(R.id.bt_next).performClick();
        // The reply comes back asynchronously, so the test waits for the screen to finish before
        // reading the success toast.
        waitFor(screen::isFinishing);
        assertEquals("注册成功，请等待审核", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_username)).setText("newshop");
        ((EditText) form.findViewById(R.id.et_password)).setText("abc12345");
        // The account just registered is still under audit, so logging in with it must start the
        // waiting screen.
        form.findViewById(R.id.bt_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, RegisterWaitingActivity.class);
    }

    @Test
    public void qualificationUploadsThePhotosAndRegisters() throws Exception
    {
        // The basic step's form is built by hand and passed as the "basic" extra, so the test
        // starts directly on the qualification screen.
        ShopRegisterIn basic = new ShopRegisterIn();
        basic.username = "photoshop";
        basic.password = "abc12345";
        basic.mobilePhone = "13900003333";
        basic.contactName = "李四";
        basic.contactPhone = "13900003333";
        basic.companyAreaId = "111";
        basic.address = "天河路9号";
        basic.scopeId = "11";
        basic.scopeType = "0";
        basic.enterpriseType = "0";
        basic.isMaster = "0";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegisterQualificationActivity.class).putExtra("basic", basic);
        RegisterQualificationActivity screen = Robolectric.buildActivity(RegisterQualificationActivity.class, start).setup().get();
        // connected() is called only after setup, before any field is typed or any request sent.
        connected();
        type(screen, R.id.et_qualification_company_name, "四季餐厅");
        type(screen, R.id.et_qualification_number, "440100000000099");
        type(screen, R.id.et_qualification_company_user, "李四");
        type(screen, R.id.et_qualification_id_card, "440101198001010099");
        // All text fields are filled but no licence photo is uploaded yet, so the toast must ask
        // for the licence.
        screen.findViewById(R.id.bt_next).performClick();
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());

        // One upload for each of the three photo slots; each waits until its label view becomes
        // visible.
        upload(screen, R.id.iv_qualification_add_pic, R.id.tv_qualification_add_pic);
        upload(screen, R.id.iv_qualification_add_pic1, R.id.tv_qualification_add_pic1);
        upload(screen, R.id.iv_qualification_add_pic2, R.id.tv_qualification_add_pic2);
        // Once uploaded, tapping the licence label opens ImageShowActivity with the uploaded
        // image's URL.
        screen.findViewById(R.id.tv_qualification_add_pic).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
        // the licence photos travel over HTTPS
        assertTrue(shown.getStringExtra("imageurl").startsWith("https://files.example/"));
        // Clearing the started intents lets the later peekNextStartedActivity see only the intent
        // started by registration.
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(R.id.bt_next).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, RegisterWaitingActivity.class);
    }

    @Test
    public void waitingScreenShowsAndDialsTheCustomerServicePhone() throws Exception
    {
        // The "waiting" account logs in straight to the waiting screen.
        RegisterWaitingActivity screen = next(login("waiting", "123456"), RegisterWaitingActivity.class);
        View call = screen.findViewById(R.id.bt_call);
        // The call button becomes enabled once the screen's text is loaded, so the text assertion
        // waits for it.
        waitFor(call::isEnabled);
        assertEquals("您已成功提交审核，我们将在第一时间为您审核！请耐心等待！如有疑问请致电4008001234咨询！",
                ((TextView) screen.findViewById(R.id.waiting_check_talk)).getText().toString());
        // Tapping call must start ACTION_DIAL with the number from the text as a tel: URI and
        // finish the waiting screen.
        call.performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectedShopSeesTheReasonAndResubmitsTheStoredForm() throws Exception
    {
        // The "rejected" account logs in to the failure screen, whose next button is enabled once
        // the reason has arrived.
        RegisterFailedActivity failed = next(login("rejected", "123456"), RegisterFailedActivity.class);
        TextView reason = (TextView) failed.findViewById(R.id.tv_failure_reason);
        waitFor(() -> failed.findViewById(R.id.bt_next).isEnabled());
        assertEquals("审核失败原因:  营业执照照片不清晰，请重新上传", reason.getText().toString());
        failed.findViewById(R.id.bt_next).performClick();
        // The basic screen opens filled from the stored form, with the username shown but not
        // editable.
        RegisterBasicActivity screen = next(failed, RegisterBasicActivity.class);
        assertEquals("rejected", text(screen, R.id.et_basic_name));
        assertFalse(screen.findViewById(R.id.et_basic_name).isEnabled());
        assertEquals("刘六", text(screen, R.id.et_basic_contact));
        assertEquals("南山区", text(screen, R.id.tv_agent_origion));
        assertEquals("美容美发", text(screen, R.id.tv_shop_scope2));
        assertEquals("靓丽美发", text(screen, R.id.et_qualification_company_name));

        type(screen, R.id.et_basic_contact_phone, "13800000066");
        type(screen, R.id.et_details_address, "南山大道8号");
        // a refused resubmit can be sent again
        Store.Account rejected = StandInServer.store().byUsername("rejected");
        // Without the account the server answers "用户不存在", so this submit fails and the button must
        // come back enabled.
        StandInServer.store().accounts.remove(rejected);
        screen.findViewById(R.id.bt_next).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.bt_next).isEnabled());
        // Putting the account back lets the second click of the same screen register and reach the
        // waiting screen.
        StandInServer.store().accounts.add(rejected);
        screen.findViewById(R.id.bt_next).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        next(screen, RegisterWaitingActivity.class);

        // so can one that never reached the server
        failed.findViewById(R.id.bt_next).performClick();
        // The failure screen is still open, so its next button opens a fresh basic screen.
        RegisterBasicActivity again = next(failed, RegisterBasicActivity.class);
        offline();
        type(again, R.id.et_basic_contact_phone, "13800000066");
        type(again, R.id.et_details_address, "南山大道8号");
        again.findViewById(R.id.bt_next).performClick();
        // The button is disabled while the request is in flight and enabled again once it fails
        // offline.
        assertFalse(again.findViewById(R.id.bt_next).isEnabled());
        waitFor(() -> again.findViewById(R.id.bt_next).isEnabled());
    }

    /** Taps a field whose popup lists the server's items, waits for the list, taps the item; returns what was listed. */
    private static List<String> pick(Activity screen, int id, String item) throws Exception
    {
        // Tapping the field opens a popup window whose list_view is filled after the server's list
        // arrives.
        screen.findViewById(id).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // The adapter is set only once the list has come back, so nothing is read before that.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // getView with a null convertView builds a fresh row for each position, and its tv1
            // holds the listed name.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv1)).getText().toString());
        }
        int position = names.indexOf(item);
        // The position found by name is passed as both the item position and the id.
        list.performItemClick(adapter.getView(position, null, list), position, position);
        // After the tap the field itself must show the chosen name.
        assertEquals(item, text(screen, id));
        return names;
    }

    /** Taps a photo, chooses the gallery, answers the gallery and the crop, and waits for the upload. */
    private static void upload(Activity screen, int photo, int view) throws Exception
    {
        // Tapping the photo opens a chooser dialog; item 0 is the gallery choice.
        screen.findViewById(photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first answer returns a gallery content URI; the second returns a 150 by 150 bitmap
        // under "data".
        answer(screen, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = answer(screen, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // answer hands back the intent it answered, so the second one must be the crop request.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The photo's label view appears only after the upload completes, and the toast then
        // reports success.
        waitFor(() -> screen.findViewById(view).getVisibility() == View.VISIBLE);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }
}
