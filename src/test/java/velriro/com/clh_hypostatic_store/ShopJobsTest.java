/*
 * Tests the owner's shop screens. These cover the showcase maintenance screen with its picture
 * upload, display ratio and locked under-audit state, and the message list with its read marks,
 * paging and refresh on resume. They also cover the order list, where only an unpaid order's label
 * opens a pay page even after its row view is recycled. Further tests retry a save and a reload
 * after going offline and check that several detail screens open. Helpers come from StaffJobsTest
 * (loginOwner, pickPhoto, find, rows) and PointsJobsTest.rows counts list rows. Server data is
 * changed through StandInServer.store(), and logged counts log lines from ShadowLog.
 */
package velriro.com.clh_hypostatic_store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static velriro.com.clh_hypostatic_store.StaffJobsTest.find;
import static velriro.com.clh_hypostatic_store.StaffJobsTest.loginOwner;
import static velriro.com.clh_hypostatic_store.StaffJobsTest.pickPhoto;
import static velriro.com.clh_hypostatic_store.StaffJobsTest.rows;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import standin.StandInServer;
import standin.Store;
import velriro.com.clh_hypostatic_store.activity.GemBoxActivity;
import velriro.com.clh_hypostatic_store.activity.ImageShowActivity;
import velriro.com.clh_hypostatic_store.activity.PayWebActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterMessageActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterMessageDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterOrderActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterOrderDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterShopDetailedActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterSubbranchListActivity;
import velriro.com.clh_hypostatic_store.activity.ShopMaintenanceActivity;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class ShopJobsTest extends Host
{
    @Test
    public void shopShowcaseUploadsAPictureAndKeepsTheLoadedRatioWhenSaved() throws Exception
    {
        loginOwner();
        ShopMaintenanceActivity shop = Robolectric.buildActivity(ShopMaintenanceActivity.class).setup().get();
        // The save button becomes visible once the shop's data has loaded, so it serves as the
        // load signal.
        waitFor(() -> shop.findViewById(R.id.bt_save).getVisibility() == View.VISIBLE);
        assertEquals("1:3", text(shop, R.id.tv_proportion));
        assertEquals(View.GONE, shop.findViewById(R.id.tv_add_pic1).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.tv).getVisibility());
        type(shop, R.id.et_introduction, "本店主营粤菜");
        shop.findViewById(R.id.bt_save).performClick();
        // Save needs at least one picture, and the second slot stays locked until the first is
        // uploaded.
        assertEquals("至少上传一张图片", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.iv_add_pic2).performClick();
        assertEquals("请先上传图片一", ShadowToast.getTextOfLatestToast());

        pickPhoto(shop, shop.findViewById(R.id.iv_add_pic1));
        waitFor(() -> shop.findViewById(R.id.tv_add_pic1).getVisibility() == View.VISIBLE);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.bt_save).performClick();
        waitFor(shop::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // A fresh screen after the submit shows the under-audit state: no save button, a locked
        // introduction and only the first picture's label.
        ShopMaintenanceActivity again = Robolectric.buildActivity(ShopMaintenanceActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.tv).getVisibility() == View.VISIBLE);
        assertEquals("审核中······", text(again, R.id.tv));
        assertEquals(View.GONE, again.findViewById(R.id.bt_save).getVisibility());
        assertEquals("1:3", text(again, R.id.tv_proportion));
        assertEquals("请去网站查看店铺介绍", text(again, R.id.et_introduction));
        assertFalse(again.findViewById(R.id.et_introduction).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.tv_add_pic2).getVisibility());
        again.findViewById(R.id.tv_add_pic1).performClick();
        Intent image = shadowOf(again).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        // The stored picture opens from the common.shop.example host over plain http.
        assertTrue(image.getStringExtra("imageurl").startsWith("http://common.shop.example/"));
    }

    @Test
    public void aShopWithoutARatioSavesTheOneItShows() throws Exception
    {
        loginOwner();
        // With the owner's jifen cleared the screen shows 1:1, and saving must store "1" back.
        StandInServer.store().byUsername("owner").jifen = null;
        ShopMaintenanceActivity shop = Robolectric.buildActivity(ShopMaintenanceActivity.class).setup().get();
        waitFor(() -> shop.findViewById(R.id.bt_save).getVisibility() == View.VISIBLE);
        assertEquals("1:1", text(shop, R.id.tv_proportion));
        pickPhoto(shop, shop.findViewById(R.id.iv_add_pic1));
        waitFor(() -> shop.findViewById(R.id.tv_add_pic1).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.bt_save).performClick();
        waitFor(shop::isFinishing);
        assertEquals("1", StandInServer.store().byUsername("owner").jifen);
    }

    @Test
    public void openingAMessageMarksItReadInTheRefreshedList() throws Exception
    {
        loginOwner();
        // The controller is kept so the test can pause and resume the list later.
        ActivityController<PersonCenterMessageActivity> list = Robolectric.buildActivity(PersonCenterMessageActivity.class).setup();
        assertEquals("消息管理", list.get().getSupportActionBar().getTitle());
        waitFor(() -> messages(list.get()).size() == 3);
        List<View> rows = messages(list.get());
        assertEquals("积分活动通知", text(rows.get(0), R.id.tv_mes_title));
        assertEquals("五一期间赠送积分双倍。", text(rows.get(0), R.id.tv_mes_content));
        // tv_read is visible on the first two rows and gone on the third.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.tv_read).getVisibility());
        assertEquals("店铺审核通过", text(rows.get(1), R.id.tv_mes_title));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tv_read).getVisibility());
        assertEquals("欢迎加入", text(rows.get(2), R.id.tv_mes_title));
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.tv_read).getVisibility());

        // The row's rl view opens the details, and pausing the list stands for leaving it.
        rows.get(0).findViewById(R.id.rl).performClick();
        list.pause();
        PersonCenterMessageDetailsActivity details = next(list.get(), PersonCenterMessageDetailsActivity.class);
        assertEquals("积分活动通知", text(details, R.id.tv_msg_details_title));
        assertEquals("五一期间赠送积分双倍。", text(details, R.id.tv_msg_details_contant));
        assertEquals("2024-04-28 09:00:00", text(details, R.id.tv_msg_details_time));

        // The ListView must hear of the refresh (its rows only match here because the list is resized).
        int[] changes = {0};
        // Counts data-set changes on the inner ListView's adapter.
        find(list.get().findViewById(R.id.lv_message), ListView.class).getAdapter().registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                changes[0]++;
            }
        });
        // Resuming reloads the list; afterwards the opened first message no longer shows tv_read
        // while the second still does.
        list.resume();
        // resume empties the list until the reply refills it
        waitFor(() -> !messages(list.get()).isEmpty()
                && messages(list.get()).get(0).findViewById(R.id.tv_read).getVisibility() == View.GONE);
        rows = messages(list.get());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.tv_read).getVisibility());
        // At least two changes are expected: one when the list is emptied and one when it is
        // refilled.
        assertTrue(changes[0] >= 2);
    }

    @Test
    public void messagesComeAPageAtATimeFromTheFirstOnEachVisitAndAfterAFailedReply() throws Exception
    {
        loginOwner();
        // Adds 22 messages, numbered 4 to 25, for shop 1001; the test then expects 25 rows in all.
        for (int i = 4; i <= 25; i++)
        {
            Store.Message m = new Store.Message();
            m.shop = 1001;
            m.messageId = String.valueOf(i);
            m.title = "通知" + i;
            m.content = "内容" + i;
            m.sendDate = "2024-03-01 09:00:00";
            m.isRead = "1";
            StandInServer.store().messages.add(m);
        }
        Store.Account owner = StandInServer.store().byUsername("owner");
        // Without the owner account the first load fails with "用户不存在"; the account is restored
        // right after.
        StandInServer.store().accounts.remove(owner);
        ActivityController<PersonCenterMessageActivity> controller = Robolectric.buildActivity(PersonCenterMessageActivity.class).setup();
        PersonCenterMessageActivity list = controller.get();
        waitFor(() -> "用户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        StandInServer.store().accounts.add(owner);
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.lv_message);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = refreshListener(pull);
        // After the failed reply, pulling up loads the first page of 20 rows, and the next pull
        // adds the last 5.
        listener.onPullUpToRefresh(pull);
        waitFor(() -> PointsJobsTest.rows(pull.getRefreshableView()) == 20);
        listener.onPullUpToRefresh(pull);
        waitFor(() -> PointsJobsTest.rows(pull.getRefreshableView()) == 25);
        // Pausing and resuming starts again from the first page, so the count drops back to 20.
        controller.pause().resume();
        waitFor(() -> PointsJobsTest.rows(pull.getRefreshableView()) == 20);
        listener.onPullUpToRefresh(pull);
        waitFor(() -> PointsJobsTest.rows(pull.getRefreshableView()) == 25);
    }

    @Test
    public void onlyAnUnpaidOrdersLinkOpensItsPayPage() throws Exception
    {
        loginOwner();
        // The first stored order's amount is set to 5050; the unpaid row is then expected to show
        // ¥50.50 and 505 points.
        StandInServer.store().orders.get(0).amount = "5050";
        PersonCenterOrderActivity orders = Robolectric.buildActivity(PersonCenterOrderActivity.class).setup().get();
        assertEquals("订单管理", orders.getSupportActionBar().getTitle());
        waitFor(() -> rows(orders, R.id.lv_order, R.id.tv_order_sn).size() == 2);
        List<View> rows = rows(orders, R.id.lv_order, R.id.tv_order_sn);
        assertEquals("订单编号:SO202404200002", text(rows.get(0), R.id.tv_order_sn));
        assertEquals("订单价格:¥50.50", text(rows.get(0), R.id.tv_order_money));
        assertEquals("订单商品:505 积分", text(rows.get(0), R.id.tv_order_goods));
        assertEquals("下单时间:2024-04-20 10:00", text(rows.get(0), R.id.tv_order_time));
        assertEquals("去支付", text(rows.get(0), R.id.tv_order_state));
        assertEquals("订单编号:SO202404010001", text(rows.get(1), R.id.tv_order_sn));
        assertEquals("已完成", text(rows.get(1), R.id.tv_order_state));

        // The completed order's label starts nothing, while the unpaid one opens PayWebActivity
        // with its order number in the URL.
        rows.get(1).findViewById(R.id.tv_order_state).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
        rows.get(0).findViewById(R.id.tv_order_state).performClick();
        PayWebActivity pay = next(orders, PayWebActivity.class);
        WebView web = (WebView) pay.findViewById(R.id.webview);
        assertEquals("http://pay.example/pay?sn=SO202404200002", shadowOf(web).getLastLoadedUrl());

        // The list recycles the unpaid row's view for the paid order: its label must open nothing.
        ListView lv = find(orders.findViewById(R.id.lv_order), ListView.class);
        Adapter adapter = lv.getAdapter();
        // When the list adds header views its adapter is wrapped; unwrapping makes position 1 the
        // second order.
        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Passing the unpaid row as convertView makes the adapter reuse it for the completed
        // order.
        View recycled = adapter.getView(1, rows.get(0), lv);
        assertSame(rows.get(0), recycled);
        assertEquals("已完成", text(recycled, R.id.tv_order_state));
        recycled.findViewById(R.id.tv_order_state).performClick();
        assertNull(shadowOf(orders).getNextStartedActivity());
    }

    @Test
    public void aSaveOrAReloadThatCannotReachTheServerCanBeTriedAgain() throws Exception
    {
        loginOwner();
        ShopMaintenanceActivity shop = Robolectric.buildActivity(ShopMaintenanceActivity.class).setup().get();
        waitFor(() -> shop.findViewById(R.id.bt_save).getVisibility() == View.VISIBLE);
        pickPhoto(shop, shop.findViewById(R.id.iv_add_pic1));
        waitFor(() -> shop.findViewById(R.id.tv_add_pic1).getVisibility() == View.VISIBLE);
        // Both screens load while online; only then does the test go offline.
        PersonCenterOrderActivity orders = Robolectric.buildActivity(PersonCenterOrderActivity.class).setup().get();
        waitFor(() -> rows(orders, R.id.lv_order, R.id.tv_order_sn).size() == 2);
        offline();

        shop.findViewById(R.id.bt_save).performClick();
        // Save is disabled while its request is in flight and enabled again once it fails offline.
        assertFalse(shop.findViewById(R.id.bt_save).isEnabled());
        waitFor(() -> shop.findViewById(R.id.bt_save).isEnabled());
        PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.lv_order);
        pullDown(pull);
        // The pull starts a refresh, which must end once the request fails.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());
    }

    @Test
    public void orderDetailsShopDetailsGemBoxAndBranchesOpenAndAnswer() throws Exception
    {
        loginOwner();
        PersonCenterOrderDetailsActivity order = Robolectric.buildActivity(PersonCenterOrderDetailsActivity.class).setup().get();
        assertEquals("订单管理", order.getSupportActionBar().getTitle());
        // The toast count before the queries shows that a successful query adds no toast.
        int toasts = ShadowToast.shownToastCount();
        order.queryShopPersonOrderInfo(RemoteServiceManager.getInstance(), Tools.GetLoginOut().accountId.toString());
        waitFor(() -> logged(PersonCenterOrderDetailsActivity.tag, "onRequestSuccess:queryShopPersonOrderInfo") == 1);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The unknown account id "9999" yields exactly one toast with "用户不存在".
        order.queryShopPersonOrderInfo(RemoteServiceManager.getInstance(), "9999");
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        PersonCenterShopDetailedActivity shop = Robolectric.buildActivity(PersonCenterShopDetailedActivity.class).setup().get();
        assertEquals("店铺详情", shop.getSupportActionBar().getTitle());
        // The shop details screen logs the shop's name and adds no toast.
        waitFor(() -> logged(PersonCenterShopDetailedActivity.tag, "好味餐厅") == 1);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        GemBoxActivity gem = Robolectric.buildActivity(GemBoxActivity.class).setup().get();
        assertEquals("百宝箱", gem.getSupportActionBar().getTitle());
        assertEquals("功能即将开放，敬请期待！", find(gem.findViewById(android.R.id.content), TextView.class).getText().toString());

        PersonCenterSubbranchListActivity branches = Robolectric.buildActivity(PersonCenterSubbranchListActivity.class).setup().get();
        assertEquals("实体商家", branches.getSupportActionBar().getTitle());
        // The branch list's view is left without an adapter.
        assertNull(((ListView) branches.findViewById(R.id.lv)).getAdapter());
    }

    private static List<View> messages(PersonCenterMessageActivity list)
    {
        // Rows are found by their title view tv_mes_title.
        return rows(list, R.id.lv_message, R.id.tv_mes_title);
    }

    private static int logged(String tag, String text)
    {
        // Counts the log lines under tag whose message contains text, so a wait can require
        // exactly one.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            if (item.msg.contains(text))
            {
                count++;
            }
        }
        return count;
    }
}
