/*
 * Shows the signed-in account's shop orders in a pull-to-refresh list, fetched page by page from
 * the remote service. onCreate reads the account id from the login data. Only when there is one
 * does it wire the pull gestures and ask for the first page. Each reply arrives in
 * callBackListener, which records the server's total page count, binds or appends the orders and
 * advances pageNumber. Pull-down resets to page one and clears the list, and pull-up asks for the
 * next page until pageNumber passes the total. Rows are drawn by MyAdapter, whose state label
 * opens the payment page for unpaid orders.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopOrderlistIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopOrderlistOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopOrderInfo;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 订单管理页面
 */
public class PersonCenterOrderActivity extends BaseFlingRightActivity{

	public static final String tag = PersonCenterOrderActivity.class.getSimpleName();
    RemoteServiceManager remote;
    private Gson gson;
    private String accountId;
    private PullToRefreshListView lv_order;
    MyAdapter adapter;
    
    /**
     * Next page to request; starts at 1 and is raised by one only after a reply brings a non-empty
     * page.
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    /**
     * Total page count from the last successful reply; it is 0 until one arrives, so a pull-up
     * before the first reply sends no request.
     */
    private int page =0;
	
    /**
     * After bindAdapter this is the same list the adapter reads, so clearing or appending here
     * changes the rows once notifyDataSetChanged runs.
     */
    List<ShopOrderInfo> listInfo = new ArrayList<ShopOrderInfo>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_order);
		getSupportActionBar().setTitle("订单管理");
        gson   = new Gson(); 
        remote = RemoteServiceManager.getInstance();
        // Registered and bound here, then unregistered and unbound in onDestroy; requests made
        // through remote rely on this pairing.
        remote.registerRequestReceiver(this);
        remote.bindService(this);
		
		lv_order = (PullToRefreshListView)findViewById(R.id.lv_order);
		
		//获取账户id，供请求使用
        try {
            // Without login data no listeners are set and no request is sent, so the list stays
            // empty; any exception while reading it is only printed.
            if(null != Tools.GetLoginOut()){
            	LoginOut loginOut = Tools.GetLoginOut();
            	accountId = loginOut.accountId.toString();
            	Log.e("accountId        ", "accountId    -----------------    " + accountId);
            	initPullRefreshListView();
            	queryShopOrderlist(remote, accountId);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }
	}
	
	private void initPullRefreshListView() {
		lv_order.setMode(Mode.BOTH);
		lv_order.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNumber=1;
				if(listInfo != null){
					// Emptying the list makes the next reply take the bind-a-new-adapter branch in
					// onRequestSuccess instead of appending.
					listInfo.clear();
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				queryShopOrderlist(remote, accountId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(tag, "            pageNumber    = " + pageNumber + "          page    =  " + page);
				// Example: with totalPage 3, the first load moves pageNumber to 2, and two
				// pull-ups load pages 2 and 3 and move it to 4. The next pull-up stops here
				// because 4 > 3.
				if(pageNumber > page){
					Toast.makeText(PersonCenterOrderActivity.this, "已加载到底部", Toast.LENGTH_LONG).show();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					// No reply will come to close the indicator, so FinishRefresh closes it after
					// a short delay.
					new FinishRefresh().execute();
				}else{
					queryShopOrderlist(remote, accountId);
				}
			}
		});

		lv_order.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
		{

			@Override
			public void onLastItemVisible()
			{
				Log.v(tag, "End of List!");
			}
		});

	}
	
    /**
     * 绑定Adapter
     */
    private void bindAdapter(List<ShopOrderInfo> listInfo) {
        try{
    		// A new adapter is made on each bind, holding the very list passed in, not a copy.
    		adapter = new MyAdapter(this, listInfo);
            lv_order.getRefreshableView().setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
	public void queryShopOrderlist(RemoteServiceManager remote,String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopOrderlistIn queryShopOrderlistIn = new QueryShopOrderlistIn();
		queryShopOrderlistIn.accountId = id;
		queryShopOrderlistIn.pageSize = pageSize;
		queryShopOrderlistIn.pageNumber = pageNumber;
		
		Log.e(tag, "queryShopOrderlistIn    " + gson.toJson(queryShopOrderlistIn));
		
		map.put("queryShopOrderlist", queryShopOrderlistIn);
		// The map holds a single entry, so one request is sent, under the key that
		// onRequestSuccess matches on.
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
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
     * 请求接口回调
     */
    public CallBackListener callBackListener = new CallBackListener() {

		public void onRequestSuccess(String service_name, String token, String message) {
			if ("queryShopOrderlist".equals(service_name)) {
				 // The indicator is closed before parsing, so it ends even when the reply has no
				 // orders or a failing status.
				 lv_order.onRefreshComplete();
				QueryShopOrderlistOut queryShopOrderlistOut = gson.fromJson(message, QueryShopOrderlistOut.class);
			   	if(queryShopOrderlistOut!=null){
			   		List<ShopOrderInfo> listShopOrderInfo=queryShopOrderlistOut.content;
			   		if("1".equals(queryShopOrderlistOut.retStatus)){
			   			// page is taken from every reply with status "1", even an empty one, while
			   			// pageNumber moves only when orders came back.
			   			page = queryShopOrderlistOut.totalPage.intValue();
			   			if(listShopOrderInfo!=null&&listShopOrderInfo.size()>0){
			   			  // An empty list means a first load or a pull-down reset: the reply's
			   			  // list becomes listInfo and a fresh adapter is bound. Otherwise the
			   			  // orders are added to the list the adapter already holds.
			   			  if(listInfo==null||listInfo.size()==0){
			   				  listInfo = listShopOrderInfo;
			                  bindAdapter(listInfo);
			                  pageNumber ++ ;
			                }else
			                {
			                	listInfo.addAll(listShopOrderInfo);
			                	adapter.notifyDataSetChanged();
			                	pageNumber ++ ;
			                }
			   			}
			   		}else if(!"1".equals(queryShopOrderlistOut.retStatus)){
			   			Toast.makeText(PersonCenterOrderActivity.this, queryShopOrderlistOut.retMsg, Toast.LENGTH_LONG).show();
			   		}
			   	}
				Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
			}
		}

		// Closes the indicator for a failed request of any service name, so a pull never stays
		// spinning. pageNumber is left unchanged, so the next pull asks for the same page again.
		public void onRequestFailed(String service_name, String token, String resultMessage) {
			lv_order.onRefreshComplete();
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
    };
	@Override
	protected void onDestroy() {
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);
		}
		super.onDestroy();
	}
	/**
	 * Draws one row per ShopOrderInfo from the list it is given, reusing recycled row views
	 * through a ViewHolder kept in each view's tag.
	 */
	class MyAdapter extends BaseAdapter{
		
		private LayoutInflater Inflater;
		private Context context;
		private List<ShopOrderInfo> list;
		
		MyAdapter(Context context,List<ShopOrderInfo> list){
			this.context = context;
			this.list = list;
			Inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ShopOrderInfo getItem(int item) {
			return list.get(item);
		}

		@Override
		public long getItemId(int id) {
			// The position serves as the id; rows have no other key here.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.person_center_order_item,
						null);
				holder = new ViewHolder();
				holder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
				holder.tv_order_money = (TextView) convertView.findViewById(R.id.tv_order_money);
				holder.tv_order_goods = (TextView) convertView.findViewById(R.id.tv_order_goods);
				holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
				holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
			} else {
				// Recycled views carry the holder stored by setTag at the end of an earlier
				// getView call.
				holder = (ViewHolder) convertView.getTag();
			}
			final ShopOrderInfo aShopOrderInfo = list.get(position);
			if(aShopOrderInfo != null){
				holder.tv_order_sn.setText("订单编号:" + aShopOrderInfo.sn);
				// amount is a numeric string with surrounding spaces trimmed; a non-numeric value
				// throws NumberFormatException, which this method does not catch.
				int amount = Integer.valueOf(aShopOrderInfo.amount.trim());
				// The price keeps the cents and the points are whole, e.g. 12345 gives a price of
				// 123.45 and 1234 points.
				double money = amount/100.0;
				int goods = amount/10;
				holder.tv_order_money.setText("订单价格:¥" + MTools.doubleFormat(String.valueOf(money)));
				holder.tv_order_goods.setText("订单商品:" + goods + " 积分");
				try {
					// If createDate cannot be parsed, the stack trace is printed and the time
					// field keeps whatever text the recycled view had.
					holder.tv_order_time.setText("下单时间:" + MTools.dateFormat(aShopOrderInfo.createDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
					// The state label is set only for the listed status pairs; any other pair
					// shows none, in the row's own colour.
					holder.tv_order_state.setText("");
					holder.tv_order_state.setTextColor(holder.tv_order_sn.getTextColors());
					if("0".equals(aShopOrderInfo.paymentStatus)){
						holder.tv_order_state.setText("去支付");
						ColorStateList csl = context.getResources().getColorStateList(R.color.main_bg);
						holder.tv_order_state.setTextColor(csl);
					}else if("1".equals(aShopOrderInfo.paymentStatus)){
						if("0".equals(aShopOrderInfo.orderStatus)){
							holder.tv_order_state.setText("已支付");
						}else if("1".equals(aShopOrderInfo.orderStatus)){
							holder.tv_order_state.setText("已完成");
						}
							
					}
				// The pay click is set only for unpaid orders, and cleared for the others.
				holder.tv_order_state.setOnClickListener(null);
				if("0".equals(aShopOrderInfo.paymentStatus)){
					holder.tv_order_state.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The explicit target class plus setPackage keeps the intent inside
							// this app; the order's payUrl goes to PayWebActivity under the extra
							// key "url".
							Intent i = new Intent(PersonCenterOrderActivity.this, PayWebActivity.class).setPackage("velriro.com.clh_hypostatic_store");
							i.putExtra("url", aShopOrderInfo.payUrl);
							startActivity(i);	
						}
					});
				}
			}
			// The holder is stored on every call, so a recycled view always has one for the next
			// getView.
			convertView.setTag(holder);
			return convertView;
		}
		 class ViewHolder {
		        private TextView tv_order_sn;
		        private TextView tv_order_money;
		        private TextView tv_order_goods;
		        private TextView tv_order_state;
		        private TextView tv_order_time;
		    }
		
	}
	
	/**
	 * Closes the refresh indicator after a 300 ms background pause, for pulls that send no
	 * request. onPostExecute runs on the UI thread, where the list view may be changed, and an
	 * interrupt only ends the pause early.
	 */
	private class FinishRefresh extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				Thread.sleep(300);
			}catch(InterruptedException e)
			{
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			lv_order.onRefreshComplete();
		}
		
	}
}
