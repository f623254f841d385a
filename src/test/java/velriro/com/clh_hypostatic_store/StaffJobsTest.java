/*
 * Drives the shop owner's staff screens under Robolectric and checks what they show, which toasts
 * they raise and what the server store holds afterwards. The screens covered are the employee list
 * with its permission buttons, the add form and the details form. Each test logs in as the owner
 * first, then opens the list with openList, which waits until three employees are laid out. staff
 * and rows measure and lay out the ListView again on every call, so the tests fetch rows again
 * after each change instead of reusing old row views. pickPhoto plays a gallery pick followed by a
 * crop, and find returns the first view of a given type in a tree.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import velriro.com.clh_hypostatic_store.activity.EmployeeAddActivity;
import velriro.com.clh_hypostatic_store.activity.EmployeeDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterSystemManage;

public class StaffJobsTest extends Host
{
    @Test
    public void staffListShowsEmployeesAndSwitchesTheTappedRowsPermission() throws Exception
    {
        loginOwner();
        PersonCenterSystemManage manage = openList().get();
        assertEquals("员工管理", manage.getSupportActionBar().getTitle());
        // The count text ends with a space, so the expected string has to match it exactly.
        assertEquals("业务员数：3 ", text(manage, R.id.employee_tv_number));
        List<View> rows = staff(manage);
        assertEquals("李小明", text(rows.get(0), R.id.tv_employee_name));
        assertEquals("13800000002", text(rows.get(0), R.id.tv_employee_phone));
        assertEquals("王丽", text(rows.get(1), R.id.tv_employee_name));
        // The permission button names the action it will take: 取消权限 for an enabled employee and
        // 恢复权限 for a disabled one, so row 2 starts out disabled.
        assertEquals("取消权限", text(rows.get(1), R.id.bt_permission));
        assertEquals("赵强", text(rows.get(2), R.id.tv_employee_name));
        assertEquals("恢复权限", text(rows.get(2), R.id.bt_permission));

        rows.get(2).findViewById(R.id.bt_permission).performClick();
        // The label is read from newly laid-out rows on each check, because the row views fetched
        // before the click may no longer be the ones shown.
        waitFor(() -> "取消权限".equals(text(staff(manage).get(2), R.id.bt_permission)));
        assertEquals("已恢复权限", ShadowToast.getTextOfLatestToast());
        // Row 0 keeps its label, which shows the click changed only the tapped row.
        assertEquals("取消权限", text(staff(manage).get(0), R.id.bt_permission));
        staff(manage).get(1).findViewById(R.id.bt_permission).performClick();
        waitFor(() -> "恢复权限".equals(text(staff(manage).get(1), R.id.bt_permission)));
        assertEquals("已取消权限", ShadowToast.getTextOfLatestToast());

        // Tapping the row body, not its button, opens the details screen with the employee as JSON
        // in the PersonInfo extra; row 1 here is the employee with id 1003.
        staff(manage).get(1).performClick();
        Intent details = shadowOf(manage).getNextStartedActivity();
        assertEquals(EmployeeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("PersonInfo").contains("\"id\":\"1003\""));
    }

    @Test
    public void addingAnEmployeeNeedsAPhotoThenTheListHoldsThem() throws Exception
    {
        loginOwner();
        ActivityController<PersonCenterSystemManage> list = openList();
        list.get().findViewById(R.id.employee_iv_add).performClick();
        // The list is paused while the add screen is in front and resumed only after that screen
        // finishes; the count is expected to reach 4 only after that resume.
        list.pause();
        EmployeeAddActivity add = next(list.get(), EmployeeAddActivity.class);
        assertEquals("添加员工", add.getSupportActionBar().getTitle());
        type(add, R.id.et_sales_user_name, "staff04");
        type(add, R.id.et_sales_password, "123456");
        type(add, R.id.et_sales_confirm_password, "123456");
        type(add, R.id.et_sales_name, "孙小红");
        type(add, R.id.et_sales_id_card, "440101199505050005");
        type(add, R.id.et_sales_phone_number, "13800000007");
        type(add, R.id.et_sales_details_address, "天河路2号");
        type(add, R.id.et_sales_birthday, "19950505");
        type(add, R.id.et_sales_job, "收银");
        add.findViewById(R.id.rb_sex_woman).performClick();
        add.findViewById(R.id.bt_sales_enter).performClick();
        // Every field is filled and a sex is chosen, yet the submit is refused until a photo has
        // been uploaded.
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        pickPhoto(add, add.findViewById(R.id.tv_id_card_front));
        // tv_pic_look becoming visible marks the end of the upload, so the toast is checked only
        // after it.
        waitFor(() -> add.findViewById(R.id.tv_pic_look).getVisibility() == View.VISIBLE);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.bt_sales_enter).performClick();
        // isFinishing turns true once the add screen closes itself after a successful add.
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        list.resume();
        waitFor(() -> "业务员数：4 ".equals(text(list.get(), R.id.employee_tv_number)));
        waitFor(() -> staff(list.get()).size() == 4);
        View row = staff(list.get()).get(3);
        assertEquals("孙小红", text(row, R.id.tv_employee_name));
        assertEquals("13800000007", text(row, R.id.tv_employee_phone));
        // the identity photo travelled over HTTPS
        assertTrue(StandInServer.store().byUsername("staff04").photo.startsWith("https://common.upload.example/"));
    }

    @Test
    public void detailsShowTheEmployeeAndKeepSavedEditsAndScoreLimits() throws Exception
    {
        loginOwner();
        ActivityController<PersonCenterSystemManage> list = openList();
        staff(list.get()).get(0).performClick();
        list.pause();
        EmployeeDetailsActivity details = next(list.get(), EmployeeDetailsActivity.class);
        assertEquals("业务员详情", details.getSupportActionBar().getTitle());
        waitFor(() -> "李小明".equals(text(details, R.id.et_sales_name)));
        assertEquals("staff01", text(details, R.id.et_sales_user_name));
        assertEquals("13800000002", text(details, R.id.et_sales_phone_number));
        assertEquals("导购", text(details, R.id.et_sales_job));
        assertEquals("500", text(details, R.id.et_sales_send_a_big));
        assertEquals("2000", text(details, R.id.et_sales_send_big));
        assertTrue(((RadioButton) details.findViewById(R.id.rb_sex_man)).isChecked());
        // Until the edit toggle is pressed the form is read-only: the job field is disabled and
        // the confirm button is gone.
        assertFalse(details.findViewById(R.id.et_sales_job).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.bt_enter).getVisibility());

        // The edit switch is taken as the first ToggleButton found depth first in the window, so
        // another ToggleButton placed earlier in the layout would change what gets clicked.
        ToggleButton edit = find(details.getWindow().getDecorView(), ToggleButton.class);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertTrue(details.findViewById(R.id.et_sales_job).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.bt_enter).getVisibility());
        // Seventeen digits, one short of the required length, so the save is refused with the
        // 18-digit message.
        type(details, R.id.et_sales_id_card, "44010119900101000");
        details.findViewById(R.id.bt_enter).performClick();
        assertEquals("请确认身份证号码长度为18位", ShadowToast.getTextOfLatestToast());

        type(details, R.id.et_sales_id_card, "440101199001010002");
        pickPhoto(details, details.findViewById(R.id.tv_id_card_front));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        type(details, R.id.et_sales_job, "店长");
        type(details, R.id.et_sales_details_address, "珠江路8号");
        // limits larger than an int
        type(details, R.id.et_sales_send_a_big, "3000000000");
        type(details, R.id.et_sales_send_big, "4000000000");
        // One click on bt_enter sends all the edited fields together, and a successful save closes
        // the screen.
        details.findViewById(R.id.bt_enter).performClick();
        waitFor(details::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        list.resume();
        // The list is awaited again after resume so that the tap below lands on a newly laid-out
        // row 0.
        waitFor(() -> staff(list.get()).size() == 3);
        staff(list.get()).get(0).performClick();
        EmployeeDetailsActivity again = next(list.get(), EmployeeDetailsActivity.class);
        // The job, the address and both limits, read back through a new details screen, show that
        // the edits were kept, including the values beyond the int range.
        waitFor(() -> "店长".equals(text(again, R.id.et_sales_job)));
        assertEquals("珠江路8号", text(again, R.id.et_sales_details_address));
        assertEquals("3000000000", text(again, R.id.et_sales_send_a_big));
        assertEquals("4000000000", text(again, R.id.et_sales_send_big));
        assertTrue(StandInServer.store().byUsername("staff01").photo.startsWith("https://upload.example/"));
    }

    /** Logs in as the shop owner; the screens read the saved login. */
    static void loginOwner() throws Exception
    {
        // Robolectric keeps the app's started-activity intents in one shared queue, so the intent
        // the login started is taken off here; otherwise a later getNextStartedActivity call would
        // return it instead of the screen the test expects.
        shadowOf(login("owner", "123456")).getNextStartedActivity();
    }

    private static ActivityController<PersonCenterSystemManage> openList() throws Exception
    {
        // setup runs create, start and resume, but the rows may not be there yet, so the three
        // rows are awaited before the controller is returned.
        ActivityController<PersonCenterSystemManage> list = Robolectric.buildActivity(PersonCenterSystemManage.class).setup();
        waitFor(() -> staff(list.get()).size() == 3);
        return list;
    }

    private static List<View> staff(Activity list)
    {
        // Only children that hold a permission button count as employee rows.
        return rows(list, R.id.lv_system_employee, R.id.bt_permission);
    }

    /** Picks a picture from the gallery and crops it, as those apps answer. */
    static void pickPhoto(Activity activity, View button) throws Exception
    {
        // A 20 by 20 bitmap is written as a PNG into the app's files directory, so the gallery
        // answer can point at a real file.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        File picked = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        button.performClick();
        // Item 0 of the dialog opened by the button is the gallery choice, as the ACTION_PICK
        // check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = answer(activity, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The crop answer carries the bitmap itself under data, and the crop request has to name
        // the same file URI that the pick returned.
        Intent crop = answer(activity, new Intent().putExtra("data", bitmap));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
    }

    /** The list's rows (the views holding the given id), laid out as the screen shows them. */
    static List<View> rows(Activity activity, int listId, int idInRow)
    {
        View root = activity.findViewById(listId);
        ListView lv = root instanceof ListView ? (ListView) root : find(root, ListView.class);
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // exactly 480 by 4000 pixels first; the tall height lets every row in these tests be
        // created, and rows beyond 4000 pixels would be left out.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < lv.getChildCount(); i++)
        {
            // Children without idInRow, such as headers or footers, are skipped.
            if (lv.getChildAt(i).findViewById(idInRow) != null)
            {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Depth-first search that returns view itself when it matches, otherwise the first match among
     * its descendants in child order, or null when no view matches.
     */
    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
