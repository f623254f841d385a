/*
 * Shows a paged list of shop score transaction records fetched from a remote service, with
 * pull-down to reload and pull-up to load more. onCreate registers and binds the shared
 * RemoteServiceManager. onCreateView reads the action flag and login data, then sends the first
 * query. Responses arrive on callBackListener, which appends each page to listInfo and advances
 * pageNumber. pageNumber, together with the total page count in page, decides whether a pull-up
 * requests another page, and onDestroy undoes the registration and binding done in onCreate.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreListIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopScoreListOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopScoreInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/** 
 * 交易记录
 */
public class TransactionRecordFragment extends SherlockFragment {
	
	/**
	 * Log tag; it is also used for every error-level debug log in this class.
	 */
	public static final String tag = TransactionRecordFragment.class.getSimpleName();
	
	private View rootView = null;
	/**
	 * Sent as the request's action; it comes from the arguments of the fragment tagged
	 * "TransactionRecordActivity" and is forced to "6" for role "6".
	 */
	private String flag = "";
	private String role = "";
	private String accountId = "" ;
	/**
	 * Next page to request, starting at 1; it is incremented only after a successful non-empty
	 * page and reset to 1 on pull-down.
	 */
	private int pageNumber = 1;
	private int pageSize = 20 ;
	/**
	 * Total page count from the last successful response; it stays 0 until then, so a pull-up
	 * before any answer sees 1 > 0 and only shows the bottom toast.
	 */
	private int page = 0 ;
	private LinearLayout ll_header;
	private ImageView iv;
	private TextView tv;
	private Context myContext;
	private PullToRefreshListView mPullToRefreshListView;
	private Gson gson;
	private RemoteServiceManager remote;
	/**
	 * After the first page this is the same list object the adapter holds, so addAll or clear on
	 * it changes what the adapter shows.
	 */
	List<ShopScoreInfo> listInfo ;
	MyAdapter adapter ;
	
	/** 消息控制器 */
	Handler myhandler = new Handler() {
		// Message 1 carries a failed response whose retMsg is toasted on the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				QueryShopScoreListOut queryShopScoreListOut = (QueryShopScoreListOut) msg.obj;
				if (queryShopScoreListOut != null) {
					Toast.makeText(myContext , queryShopScoreListOut.retMsg, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token, String message) {
			//查询商家积分
			if(("queryShopScoreList").equals(service_name)){
				//停止刷新
				mPullToRefreshListView.onRefreshComplete();
				
				// The service name check above keeps responses of other services from being parsed
				// as score lists.
				QueryShopScoreListOut queryShopScoreListOut = gson.fromJson(message, QueryShopScoreListOut.class);
				if(queryShopScoreListOut != null){
					List<ShopScoreInfo> listShopScoreInfo = queryShopScoreListOut.content ;
					// Only "1" updates the list and only "0" shows the server message; any other
					// status is dropped without feedback.
					if(("1").equals(queryShopScoreListOut.retStatus)){
						//获取总页数
						page = queryShopScoreListOut.totalPage.intValue();
						if (listShopScoreInfo != null && listShopScoreInfo.size() > 0) {
							// An empty or null list means a first page or a fresh pull-down, so a
							// new adapter is bound; otherwise rows are appended. Example: with
							// totalPage 3, pageNumber goes 1→2→3→4, and then a pull-up sees 4 > 3
							// and stops.
							if (listInfo == null || listInfo.size() ==0 ) {
								listInfo = listShopScoreInfo;
								bindAdapter(listInfo);
								pageNumber ++ ;
							} else {
								listInfo.addAll(listShopScoreInfo);
								adapter.notifyDataSetChanged();	
								pageNumber ++ ;
							}
						}
					} else if (("0").equals(queryShopScoreListOut.retStatus)) {
						//失败取失败的retMsg
						myhandler.sendMessage(myhandler.obtainMessage(1, queryShopScoreListOut));
					} 
				}
			}
			Log.e(tag, "      onRequestSuccess:     " +service_name +":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			// pageNumber is left unchanged here, so the next pull-up asks for the same page again.
			mPullToRefreshListView.onRefreshComplete();
			Log.e(tag, "onRequestFailed:" +service_name +":" + resultMessage);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle("交易记录");
		myContext = getSherlockActivity();
		remote = RemoteServiceManager.getInstance();
		// The receiver registration and service binding must happen before queryScoreList runs in
		// onCreateView; both are undone in onDestroy.
		remote.registerRequestReceiver(myContext);
		remote.bindService(myContext);
		gson = new Gson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_transaction_record, null);
		bindView();
		
		//判断是哪里接收过来的flag
		try{
			// A missing tagged fragment or missing arguments throws; the exception is only printed
			// and flag stays "".
			flag = getFragmentManager().findFragmentByTag("TransactionRecordActivity").getArguments().getString("flag");
			Log.e(tag, "               flag    -----------------    " + flag);
		}catch(Exception e){
			e.printStackTrace();
		}
		//读取登录信息
		try{
			// Login data is optional; without it accountId stays "" and no initial query is sent.
			if(Tools.GetLoginOut() != null){
				LoginOut loginOut = Tools.GetLoginOut();
				role = loginOut.roleId ;
				accountId = loginOut.accountId.toString();
				Log.e(tag, "               role    -----------------    " + role);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
				
		
		// Role "6" overrides any received flag and hides the header with its back controls.
		if("6".equals(role)){
			flag = "6" ;
			ll_header.setVisibility(View.GONE);
		}
		
		// When either value is empty the list stays blank, and later pulls still send requests
		// with the empty values.
		if(!MTools.isEmptyOrNull(flag) && !MTools.isEmptyOrNull(accountId)){
			queryScoreList(remote , accountId,flag);
		}
		initPullRefreshListView();//初始化刷新（上拉下拉刷新方法）
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 绑定view
	private void bindView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.mPullToRefreshListView);
		ll_header = (LinearLayout) rootView.findViewById(R.id.ll_header);
		iv =(ImageView) rootView.findViewById(R.id.iv);
		tv = (TextView) rootView.findViewById(R.id.tv);
		// The back icon and the title text both close the hosting activity.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}
	
	private void initPullRefreshListView() {
		
		// BOTH enables pull-down reload and pull-up paging on the same list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉
				pageNumber=1;
				// The old rows are cleared before the request, so the list is empty until page 1
				// arrives, and that arrival rebinds a new adapter.
				if(listInfo != null) listInfo.clear();
				if(adapter != null) adapter.notifyDataSetChanged();
				queryScoreList(remote , accountId , flag);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// 上拉
				Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + page);
				// No more pages exist; the refresh indicator is ended through FinishRefresh after
				// a short background delay instead of directly in this callback.
				if(pageNumber > page) {
					Toast.makeText(myContext, "已加载到底部", Toast.LENGTH_LONG).show();
					if(adapter != null) adapter.notifyDataSetChanged();
					new FinishRefresh().execute();
				}
				else
					queryScoreList(remote ,accountId , flag);
				
			}

		});
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
	}
	
	private void bindAdapter(List<ShopScoreInfo> listInfo){
		
		try{
			adapter = new MyAdapter(myContext ,listInfo);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();	
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 查询积分列表
	 * @param remote
	 * @param account_id
	 * @param flag
	 */
	private void queryScoreList(RemoteServiceManager remote ,String account_id , String flag) {
		Log.e(tag, "-----------------------------------account_id    ==  " + account_id);
		Log.e(tag, "------------------   action  -----------------flag    ==  " + flag);
		// The map holds a single entry whose key is the service name that onRequestSuccess matches
		// on.
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopScoreListIn queryShopScoreListIn = new QueryShopScoreListIn();
		queryShopScoreListIn.action = flag ;
		queryShopScoreListIn.accountId = account_id;
		//每页条数
		queryShopScoreListIn.pageSize = pageSize ;
		//第几页
		queryShopScoreListIn.pageNumber = pageNumber ;
		
		// Only role "6" also sends the account as the operator id.
		if("6".equals(role)){
			
			queryShopScoreListIn.operatorId = account_id;
		}
		
		map.put("queryShopScoreList", queryShopScoreListIn);
		Log.e(tag, "queryShopScoreList           " + gson.toJson(queryShopScoreListIn));
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(myContext, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(myContext);
			remote.unBindService(myContext);
		}
		super.onDestroy();
	}
	
	
	/**
	 * Renders listInfo rows, numbering them from 1 by position rather than by any server field.
	 */
	class MyAdapter  extends BaseAdapter{
		private Context context ;
		private List<ShopScoreInfo> list ;
		MyAdapter(Context context , List<ShopScoreInfo> list){
			this.context = context ;
			this.list = list ;
			Inflater = LayoutInflater.from(this.context);;
		}
		
		private LayoutInflater Inflater;
		
		@Override
		public int getCount() {
			// The list is never null here, because bindAdapter is only called with a non-empty
			// page.
			return list.size();
		}
		@Override
		public ShopScoreInfo getItem(int item) {
			return list.get(item);
		}
		@Override
		public long getItemId(int id) {
			// The position itself serves as the row id.
			return id;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//复用convertView
			ViewHolder holder;
			// New rows get a fresh holder; recycled rows reuse the one stored as the tag, which is
			// set again below for both paths.
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.fragment_transaction_record_item, null);
				holder = new ViewHolder();
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ShopScoreInfo aShopScoreInfo = list.get(position);
			// A null entry leaves a recycled row showing the previous row's text.
			if(aShopScoreInfo != null){
				int number = position +1;
				holder.tv_number.setText(number +"");
				holder.tv_person.setText(aShopScoreInfo.operator);
				holder.tv_score.setText(aShopScoreInfo.score);
				holder.tv_time.setText(aShopScoreInfo.dateTime);
			}
			
			convertView.setTag(holder);
			return convertView;
		}
		

		class ViewHolder {

			private TextView tv_number ;
			private TextView tv_person ;
			private TextView tv_score;
			private TextView tv_time;
			
			
		}
		
		
	
	}
	
	
	
	/**
	 * Ends the pull-to-refresh animation on the main thread after about 300 ms, when there is
	 * nothing more to load.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// An interruption only shortens the delay; onPostExecute still completes the
				// refresh.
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


}
