/*
 * Pages the shop messages of the logged-in account into a pull-to-refresh list. Each onResume
 * resets to page one, registers and binds with the RemoteServiceManager singleton, and requests
 * that page. A pull-down does the same reset, and a pull-up asks for the next page unless the last
 * reply's page count has already been passed. Replies reach callBackListener, which appends items
 * to the shared list, creates the adapter on the first data and advances pageNumber. The list,
 * mAdapter, pageNumber and page are shared by the listeners, the request method and the callback.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListOut;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.adapter.MessageListAdapter;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.Tools;

public class PersonCenterMessageActivity extends BaseFlingRightActivity {
	public static final String tag = PersonCenterMessageActivity.class.getSimpleName();
	private View mes_loading_view;
	private PullToRefreshListView mPullToRefreshListView;
	private List<QueryShopMessageListOut.ShopMessageInfo> list;
	MessageListAdapter mAdapter;
	/**
	 * The next page to request, starting at 1. It is incremented only when a reply brings a
	 * non-empty page.
	 */
	private int pageNumber = 1;
	/**
	 * The total page count from the most recent reply.
	 */
	private Long page;
	private int pageSize = 20;
	private String accountId;
	LoginOut loginOut;
	QueryShopMessageListOut qo;
	/**
	 * Assigned in onResume, not in onCreate, so it can still be null when onDestroy runs.
	 */
	RemoteServiceManager remote;
	private Gson gson;

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied on every resume and page one is requested again.
		pageNumber = 1;
		if (list != null){
			list.clear();
		}
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		// 注册广播
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		// Gson is created here, before the first request, because the reply handler needs it to
		// parse the message list.
		gson = new Gson();

		// 获取登录返回的参数
		loginOut = Tools.GetLoginOut();
		try {
			if (loginOut != null) {
				// A null accountId in the login result throws here, and the catch below skips the
				// request.
				accountId = loginOut.accountId.toString();
				Log.e("accountId        ", "accountId    -----------------    "+accountId);
				// 获取消息列表
				queryShopMessageList(remote, accountId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_message);
		getSupportActionBar().setTitle("消息管理");
		bindViews();
		bindListener();

		initPullRefreshListView();
	}
	

	private void bindViews() {
		mes_loading_view = findViewById(R.id.mes_loading_view);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_message);
		
	}

	private void bindListener() {
		
	}
	
	/**
	 * 初始化list视图
	 * 
	 */

	private void initPullRefreshListView() {
		// 设置PullRefreshListView上下拉的模式
		// 两种都可以上拉和下拉
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置上拉和下拉刷新的监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same reset as in onResume, so the page-one reply rebuilds the list instead of
				// being appended to old items.
				pageNumber = 1;
				if (list != null){
					list.clear();
				}
				if (mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				// 获取消息列表
				queryShopMessageList(remote, accountId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下面是更新数据的代码
				Log.e(tag, "            pageNumber    = "+pageNumber+"          page    =  "+String.valueOf(page));
				// page is null until a reply with totalPage arrives; the query is then sent again.
				// Example: with pageNumber 3 and page 2, the end toast is shown.
				if (page != null && pageNumber > page) {

					// No request is sent in this branch, so no reply will end the refresh
					// indicator; FinishRefresh ends it after a short pause.
					Toast.makeText(PersonCenterMessageActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
					if (mAdapter != null) {

						mAdapter.notifyDataSetChanged();

					}

					// 更新数据完成，调用onRefreshComplete
					new FinishRefresh().execute();

				} else {
					// 获取消息列表
					queryShopMessageList(remote, accountId);
				}

			}
		});

		// 设置滑动到最后一项时的监听器
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
	}

	/**
	 * Shows the loading view, then sends one request for the current pageNumber, with 20 items per
	 * page. Because pageNumber only advances in the reply handler, two pulls made before a reply
	 * arrives ask for the same page.
	 */
	private void queryShopMessageList(RemoteServiceManager remote,String id) {
		if (mes_loading_view != null) {
			mes_loading_view.setVisibility(View.VISIBLE);
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopMessageListIn queryShopMessageListIn = new QueryShopMessageListIn();
		queryShopMessageListIn.accountId = id;
		queryShopMessageListIn.pageNumber = pageNumber;
		queryShopMessageListIn.pageSize = pageSize;
		map.put("queryShopMessageList", queryShopMessageListIn);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sleeps 300 ms off the UI thread, then ends the refresh in onPostExecute on the UI thread. An
	 * interrupt only cuts the wait short.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	public CallBackListener callBackListener = new CallBackListener() {
		
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			if ("queryShopMessageList".equals(service_name)) {
				// The indicator is ended for every reply to this service, even one that fails to
				// parse.
				mPullToRefreshListView.onRefreshComplete();
				
				qo = gson.fromJson(message,
						QueryShopMessageListOut.class);
				if (qo != null) {
					// The page count is taken before the status check, so even an error reply
					// updates the limit that pull-up compares against.
					page = qo.totalPage;
					mes_loading_view.setVisibility(View.GONE);
					
					if ("1".equals(qo.retStatus)) {
						List<QueryShopMessageListOut.ShopMessageInfo> listData = qo.content;
						if (listData != null && listData.size() > 0) {

							// On the first non-empty page the reply's own list becomes the shared
							// list and the adapter is created around it. Later pages are appended
							// to it. Example: page 1 brings 20 items, so pageNumber becomes 2; an
							// empty page 2 shows "暂无消息" and leaves pageNumber at 2.
							if (list != null){
								list.addAll(listData);
								mAdapter.notifyDataSetChanged();
								pageNumber++;
							}else {
								list = listData;
								mAdapter = new MessageListAdapter(PersonCenterMessageActivity.this, list);
								mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
								pageNumber++;
							}
						} else {
							Toast.makeText(PersonCenterMessageActivity.this, "暂无消息",
									Toast.LENGTH_LONG).show();
						}
					} else if (!"1".equals(qo.retStatus)) {
						Toast.makeText(PersonCenterMessageActivity.this, qo.retMsg,
								Toast.LENGTH_LONG).show();
					}
				}
				Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}
		
		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// pageNumber is left unchanged, so the next pull asks for the same page again.
			mPullToRefreshListView.onRefreshComplete();
			mes_loading_view.setVisibility(View.GONE);
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	protected void onDestroy() {
		// remote is only set in onResume, so this check covers an activity destroyed before its
		// first resume.
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}


}
