/*
 * Runs the store home screen. It picks one of two panels from the role extra on the hosting
 * activity's intent. On each resume it requests the shop's score summary, its maintenance-entry
 * flag and its details, and it lets a role-6 user send points to a customer. Every request goes
 * through the shared RemoteServiceManager with the single callBackListener, which parses the JSON
 * reply by service name, updates views and preferences, and routes failure text through myhandler
 * as toasts. The manager is registered and bound in onCreate and released in onDestroy, and each
 * request shows loading_view while each reply hides it.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.DetermineShowIn;
import com.dorbebex.shopex.app.dto.shop.DetermineShowOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopInfoOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopSummaryInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopSummaryInfoOut;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreIn;
import com.dorbebex.shopex.app.dto.shop.ShopGiveScoreOut;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.AppDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.GivingIntegralActivity;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.activity.SettingPayPasswordActivity;
import velriro.com.clh_hypostatic_store.activity.ShopMaintenanceActivity;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.tool.MSharePrefsTools;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 首页
 */
@SuppressLint("HandlerLeak")
public class HomePageFragment extends SherlockFragment {
	public static final String tag = HomePageFragment.class.getSimpleName();
	private static final String STATE_POSITION = "STATE_POSITION";
	Gson gson;
	RemoteServiceManager remote;
	private Context myContext;
	/**
	 * Login record assigned in onResume. Its accountId is sent with every request, so the
	 * give-score button relies on onResume having set it.
	 */
	LoginOut loginOut;
	private TextView tv_ad_remind, tv_integral_warning, tv_month_buy,
			tv_month_send, tv_month_remaining, tv_shopname, tv_username;
	private View i_fragment_homepage_manege, i_store_send, ll_add, ll_set,
			loading_view,i_fragment_homepage_employee;
	private ViewPager pager;
	private Button bt_home_send, bt_home_store,bt_home_send_2;
	private RelativeLayout rl_home_enter;

	private EditText et_home_phone_number, et_home_name, et_home_send_grade,et_home_send_password ;
	/**
	 * Turns a reply into a toast of its retMsg, and msg.what picks the reply type: 1 summary, 2
	 * shop info, 3 give-score, 4 maintenance flag. The no-argument constructor binds it to the
	 * looper of the thread that creates the fragment.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				QueryShopSummaryInfoOut qo = (QueryShopSummaryInfoOut) msg.obj;
				if (qo != null) {
					Toast.makeText(myContext, qo.retMsg, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 2:
				QueryShopInfoOut qoo = (QueryShopInfoOut) msg.obj;
				if (qoo != null) {
					Toast.makeText(myContext, qoo.retMsg, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 3:
				ShopGiveScoreOut sgso = (ShopGiveScoreOut) msg.obj;
				if (sgso != null) {
					Toast.makeText(myContext, sgso.retMsg, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 4:
				DetermineShowOut dso =(DetermineShowOut) msg.obj;
				if (dso != null) {
					Toast.makeText(myContext, dso.retMsg, Toast.LENGTH_LONG)
							.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private View rootView = null;
	private int pagerPosition = 0;
	/**
	 * Role code read from the activity intent in onCreateView, or -1 when the extra is absent. It
	 * decides which panel is shown and which requests onResume sends.
	 */
	private int role;
	DisplayImageOptions options, options1 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The hosting activity serves as the context for toasts and for the shared preferences
		// written in the reply handler.
		myContext=getSherlockActivity();
		getSherlockActivity().setTitle("首页");
		remote = RemoteServiceManager.getInstance();
		// Undone in onDestroy with the same activity, so replies can reach callBackListener for as
		// long as the fragment lives.
		remote.registerRequestReceiver(getActivity());
		remote.bindService(getActivity());
		gson = new Gson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so container layout params are not applied; bindView looks up
		// all views from this root.
		rootView = inflater.inflate(R.layout.fragment_homepage, null);

		// Must be read before bindView, because bindView chooses the panel from role.
		role=getActivity().getIntent().getIntExtra("role", -1);
		bindView();
		bindListener();
		return rootView;
	}

	/**
	 * Looks up the views of both included panels and hides the add and pay-password rows until
	 * later replies decide. It then shows exactly one panel.
	 */
	private void bindView() {
		if (rootView != null) {
			i_fragment_homepage_manege = rootView
					.findViewById(R.id.i_fragment_homepage_manege);
			i_store_send = rootView.findViewById(R.id.i_store_send);
			i_fragment_homepage_employee=rootView.findViewById(R.id.i_fragment_homepage_employee);
			loading_view = rootView.findViewById(R.id.loading_view);
			tv_shopname = (TextView) rootView.findViewById(R.id.tv_shopname);
			tv_username = (TextView) rootView.findViewById(R.id.tv_username);
			//门店 管理
			bt_home_store = (Button) i_fragment_homepage_manege
					.findViewById(R.id.bt_home_store);
			bt_home_send = (Button) i_fragment_homepage_manege
					.findViewById(R.id.bt_home_send);

			tv_integral_warning = (TextView) i_fragment_homepage_manege
					.findViewById(R.id.tv_integral_warning);
			tv_ad_remind = (TextView) i_fragment_homepage_manege
					.findViewById(R.id.tv_ad_remind);
			tv_month_buy = (TextView) i_fragment_homepage_manege
					.findViewById(R.id.tv_month_buy);
			tv_month_send = (TextView) i_fragment_homepage_manege
					.findViewById(R.id.tv_month_send);
			tv_month_remaining = (TextView) i_fragment_homepage_manege
					.findViewById(R.id.tv_month_remaining);

			ll_add = i_fragment_homepage_manege
					.findViewById(R.id.ll_add);
			// Stays hidden until a determineShow reply with auditView "0" shows it.
			ll_add.setVisibility(View.GONE);
			ll_set = i_fragment_homepage_manege.findViewById(R.id.ll_set);
			// Stays hidden until onResume finds orderPassword "0".
			ll_set.setVisibility(View.GONE);
			
			// 导购
			et_home_phone_number=(EditText) i_fragment_homepage_employee.findViewById(R.id.et_home_phone_number);
			et_home_name=(EditText) i_fragment_homepage_employee.findViewById(R.id.et_home_name);
			et_home_send_grade=(EditText) i_fragment_homepage_employee.findViewById(R.id.et_home_send_grade);
			et_home_send_password=(EditText) i_fragment_homepage_employee.findViewById(R.id.et_home_send_password);
		    bt_home_send_2 = (Button) i_fragment_homepage_employee
					.findViewById(R.id.bt_home_send_2);
			rl_home_enter=(RelativeLayout)i_fragment_homepage_employee.findViewById(R.id.rl_home_enter);
		}
		// 门店
		if(role!=5&&role!=9&&role!=12){
			if(role==6){
				i_fragment_homepage_manege.setVisibility(View.GONE);
				i_store_send.setVisibility(View.GONE);
				i_fragment_homepage_employee.setVisibility(View.VISIBLE);
			}else{
				i_fragment_homepage_manege.setVisibility(View.VISIBLE);
				i_store_send.setVisibility(View.GONE);
				i_fragment_homepage_employee.setVisibility(View.GONE);
			}
		
		}else{
			i_fragment_homepage_manege.setVisibility(View.VISIBLE);
			i_store_send.setVisibility(View.GONE);
			i_fragment_homepage_employee.setVisibility(View.GONE);
		}
	
	}

	/**
	 * Must run after bindView, since it dereferences the views bindView found, including those in
	 * the hidden panel.
	 */
	private void bindListener() {
		rl_home_enter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Explicit intent, and setPackage keeps resolution inside this app's package.
				Intent dintent = new Intent(getActivity(), AppDetailsActivity.class)
				.setPackage("velriro.com.clh_hypostatic_store");
				getActivity().startActivity(dintent);
				
			}
		});
		//门店导购 赠送积分
		bt_home_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						GivingIntegralActivity.class).setPackage("velriro.com.clh_hypostatic_store");
				getActivity().startActivity(intent);
			}
		});
		// 员工 赠送积分
		bt_home_send_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation first checks that phone, score and password are filled, and only then
				// is the score parsed. Example: "0" gives signum 0 and "-5" gives -1, so both show
				// the toast, while "100" gives 1 and sends the request.
				if (isValidateLoginInfo()) {
					String send = et_home_send_grade.getText().toString();
					if (new BigInteger(send).signum() > 0) {
						shopGiveScore(remote, String.valueOf(loginOut.accountId));
					}else {
						Toast.makeText(getActivity(), "积分数不不可以为零",
								Toast.LENGTH_SHORT).show();
					}
					
				
				}
			}
		});
		
		bt_home_store.setVisibility(View.GONE);
		bt_home_store.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ll_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ShopMaintenanceActivity.class).setPackage("velriro.com.clh_hypostatic_store");
				getActivity().startActivity(intent);
			}
		});
		ll_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SettingPayPasswordActivity.class).setPackage("velriro.com.clh_hypostatic_store");
				getActivity().startActivity(intent);
			}
		});
	}


	@Override
	public void onResume() {

		// Only these five roles load data. For any other role, such as the -1 default, nothing is
		// requested and the panels keep their layout values.
		if (role==8||role==5||role==9||role==12||role==6) {
			try {
				// With no stored login nothing is requested. Any exception here, for instance from
				// a null accountId, is caught and printed, so resume still completes.
				if (Tools.GetLoginOut() != null) {
					loginOut = Tools.GetLoginOut();
					String accountId = loginOut.accountId.toString();
					Log.e(tag, "accountId     -----------------    "
							+ accountId);
					// Role 6 shows the employee panel, which has no summary or maintenance views,
					// so those two requests are skipped. Shop info is still loaded for all five
					// roles.
					if(role!=6){
						queryShopSummaryInfo(remote, accountId);
						determineShow(remote, accountId);
					}
					// Rechecked on every resume: "0" shows the row that opens
					// SettingPayPasswordActivity, and any other value hides it.
					if ("0".equals(loginOut.orderPassword)) {
						ll_set.setVisibility(View.VISIBLE);
					} else {
						ll_set.setVisibility(View.GONE);
					}
					queryShopInfo(remote, accountId);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (pager != null) {
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressWarnings("unused")
	private void switchFragment(Fragment fragment) {
		if (getSherlockActivity() == null)
			return;
		if (getSherlockActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getSherlockActivity();
			mActivity.switchContent(fragment);
		}
	}
	
	/**
	 * Checks phone, score and password in that order and stops at the first gap, focusing that
	 * field and showing a toast; the name is not checked. Example: an 11-character phone and score
	 * "50" with an empty password focuses the password and returns false.
	 */
	private boolean isValidateLoginInfo() {
		boolean flag = false;
		try {
	
			// 手机
			String strUserName_phone = et_home_phone_number.getText().toString();
			// The phone must be non-empty and exactly 11 characters long, so a 10-digit entry
			// fails here.
			if (!MTools.isEmptyOrNull(strUserName_phone)
					&& et_home_phone_number.length() == 11) {
				// 赠送积分
				String strSend_grade = et_home_send_grade.getText().toString();
				if (!MTools.isEmptyOrNull(strSend_grade)) {
					// 支付密码
					String strSend_password = et_home_send_password.getText().toString();
					if (!MTools.isEmptyOrNull(strSend_password)) flag = true;
					else {
						et_home_send_password.requestFocus();
						Toast.makeText(getActivity(), "请填手支付密码",
								Toast.LENGTH_SHORT).show();
					}
				}else {
					et_home_send_grade.requestFocus();
					Toast.makeText(getActivity(), "请填写赠送积分",
							Toast.LENGTH_SHORT).show();
				}
				
			} else {
				et_home_phone_number.requestFocus();
				Toast.makeText(getActivity(), "请填手机号码", Toast.LENGTH_SHORT)
						.show();
				
				
			}
		
		}catch(Exception e){
			// Any exception leaves flag false, so no send follows.
			e.printStackTrace();
			Toast.makeText(getActivity(), "请确认信息", Toast.LENGTH_SHORT)
			.show();
		}
		
		
		return flag;
	}
	@SuppressWarnings("unused")
	private final class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	/**
	 * 销售概括
	 * 
	 * @param remote
	 * @param account_id
	 */
	private void queryShopSummaryInfo(RemoteServiceManager remote,
			String account_id) {
		// Shown here and hidden by whichever reply or failure arrives first, so with several
		// requests in flight it can vanish before the last one ends.
		if (loading_view != null)
			loading_view.setVisibility(View.VISIBLE);
		// Each request method builds one input object, keys it in a one-entry map by service name
		// and sends each entry. That key comes back as service_name, which the listener matches
		// on.
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopSummaryInfoIn qssifi = new QueryShopSummaryInfoIn();
		qssifi.accountId = account_id;
		map.put("queryShopSummaryInfo", qssifi);
		Log.e(tag, "queryShopSummaryInfo           " + gson.toJson(qssifi));
		for (Map.Entry<String, Object> entry : map.entrySet()) {

			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(getActivity(), key, "1", obj,
						callBackListener);
			} catch (UnsupportedEncodingException e) {
				// An encoding failure is only logged, and no callback follows for this request.
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 是否维护页面
	 * 
	 * @param remote
	 * @param account_id
	 */
	private void determineShow(RemoteServiceManager remote, String account_id) {
		if (loading_view != null)
			loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		DetermineShowIn determineShowIn = new DetermineShowIn();
		// The account id goes into userId here, not accountId.
		determineShowIn.userId = account_id;
		map.put("determineShow", determineShowIn);
		Log.e(tag, "determineShow           " + gson.toJson(determineShowIn));
		for (Map.Entry<String, Object> entry : map.entrySet()) {

			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(getActivity(), key, "1", obj,
						callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 店铺信息
	 * 
	 * @param remote
	 * @param id
	 */
	public void queryShopInfo(RemoteServiceManager remote, String id) {

		if (loading_view != null)
			loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopInfoIn queryShopInfoIn = new QueryShopInfoIn();
		queryShopInfoIn.accountId = id;
		map.put("queryShopInfo", queryShopInfoIn);
		Log.e(tag, "queryShopInfo           " + gson.toJson(queryShopInfoIn));
		if (map != null) {

			for (Map.Entry<String, Object> entry : map.entrySet()) {

				String key = entry.getKey();
				Object obj = entry.getValue();
				try {
					// Passes "2" where the other three requests pass "1".
					remote.requestService(getActivity(), key, "2", obj,
							callBackListener);
				} catch (UnsupportedEncodingException e) {
					Log.d(tag, "UnsupportedEncodingException:" + key);
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 赠送积分
	 * 
	 * @param remote
	 * @param id
	 */
	public void shopGiveScore(RemoteServiceManager remote, String id) {
		// Disabled until the listener gets a shopGiveScore reply or failure, which blocks repeat
		// sends while one is pending.
		bt_home_send_2.setClickable(false);
		if (loading_view != null)
			loading_view.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		ShopGiveScoreIn shopGiveScoreIn = new ShopGiveScoreIn();
		shopGiveScoreIn.accountId = id;
		// Taken as typed and possibly empty, since validation does not check the name.
		shopGiveScoreIn.name = et_home_name.getText().toString();
		shopGiveScoreIn.phone = et_home_phone_number.getText().toString();
		shopGiveScoreIn.pushScore= et_home_send_grade.getText().toString();
		// logged before the pay password is set so it never reaches the log
		Log.e(tag, "shopGiveScoreIn       " + gson.toJson(shopGiveScoreIn));
		shopGiveScoreIn.payPassword = et_home_send_password.getText().toString();
		map.put("shopGiveScore", shopGiveScoreIn);
		for (Map.Entry<String, Object> entry : map.entrySet()) {

			String key = entry.getKey();
			Object obj = entry.getValue();
			try {
				remote.requestService(getActivity(), key, "1", obj,
						callBackListener);
			} catch (UnsupportedEncodingException e) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e.printStackTrace();
			}
		}
	}
	/**
	 * A single listener serves all four services and compares service_name with each key, so one
	 * reply runs at most one branch. Each branch hides loading_view, parses message with Gson and
	 * acts only on retStatus "1" or "0", dropping other statuses. shopGiveScore is the exception:
	 * it shows a toast for any status.
	 */
	public CallBackListener callBackListener = new CallBackListener() {
		@Override
		public void onRequestSuccess(String service_name, String token,
				String message) {

			if ("queryShopSummaryInfo".equals(service_name)) {
				if (loading_view != null)
					loading_view.setVisibility(View.GONE);
				// Gson returns null for an empty message, and the null check then skips the
				// branch.
				QueryShopSummaryInfoOut queryShopSummaryInfoOut = gson
						.fromJson(message, QueryShopSummaryInfoOut.class);
				if (queryShopSummaryInfoOut != null) {
					// On success the ad reminder is hidden. An empty warning shows 无, and an empty
					// value or "无" for any of the three score counts shows 0. Example: buyScore
					// "无" shows 0, while "300" shows 300.
					if ("1".equals(queryShopSummaryInfoOut.retStatus)) {
						tv_ad_remind.setVisibility(View.GONE);
						// 积分预警
						if (!TextUtils
								.isEmpty(queryShopSummaryInfoOut.warning)) {
							tv_integral_warning.setText("积分预警: "
									+ queryShopSummaryInfoOut.warning);
						} else {
							tv_integral_warning.setText("积分预警: 无");
						}
						// 本月购买积分
						if (!TextUtils.isEmpty(queryShopSummaryInfoOut.buyScore)
								&& !"无".equals(queryShopSummaryInfoOut.buyScore)) {
							tv_month_buy.setText("本月购买积分： "
									+ queryShopSummaryInfoOut.buyScore);
						} else {
							tv_month_buy.setText("本月购买积分： 0");
						}
						// 本月赠送积分
						if (!TextUtils
								.isEmpty(queryShopSummaryInfoOut.pushScore)
								&& !"无"
										.equals(queryShopSummaryInfoOut.pushScore)) {
							tv_month_send.setText("本月赠送积分： "
									+ queryShopSummaryInfoOut.pushScore);
						} else {
							tv_month_send.setText("本月赠送积分： 0");
						}

						// 当前剩余积分
						if (!TextUtils
								.isEmpty(queryShopSummaryInfoOut.restScore)
								&& !"无"
										.equals(queryShopSummaryInfoOut.restScore)) {
							tv_month_remaining.setText("当前积分剩余： "
									+ queryShopSummaryInfoOut.restScore);
						} else {
							tv_month_remaining.setText("当前积分剩余： 0");
						}
					} else if ("0".equals(queryShopSummaryInfoOut.retStatus)) {
						myhandler.sendMessage(myhandler.obtainMessage(1,
								queryShopSummaryInfoOut));
					}
				}
			}

			if ("queryShopInfo".equals(service_name)) {
				if (loading_view != null)
					loading_view.setVisibility(View.GONE);
				QueryShopInfoOut queryShopInfoOut = gson.fromJson(message,
						QueryShopInfoOut.class);
				if (queryShopInfoOut != null) {
					if ("1".equals(queryShopInfoOut.retStatus)) {
						tv_shopname.setText(queryShopInfoOut.companyName);
						tv_username.setText("经营品类："
								+ queryShopInfoOut.scopeName);
						// The determineShow branch also writes shopId, from companyId, so
						// whichever reply arrives last sets the stored value.
						MSharePrefsTools.storePrefs("shopId",
								queryShopInfoOut.shopId, myContext);
						MSharePrefsTools.storePrefs("Is_bind",
								queryShopInfoOut.isBind, myContext);
					} else if ("0".equals(queryShopInfoOut.retStatus)) {
						myhandler.sendMessage(myhandler.obtainMessage(2,
								queryShopInfoOut));
					}
				}
			}
			if ("determineShow".equals(service_name)) {
				if (loading_view != null)
					loading_view.setVisibility(View.GONE);
				DetermineShowOut determineShowOut = gson.fromJson(message,
						DetermineShowOut.class);
				if (determineShowOut != null) {
					if ("1".equals(determineShowOut.retStatus)) {
						// auditView "0" reveals the row that opens ShopMaintenanceActivity, and
						// any other value hides it.
						if ("0".equals(determineShowOut.auditView)) {
							ll_add.setVisibility(View.VISIBLE);
						} else {
							ll_add.setVisibility(View.GONE);
						}
						 MSharePrefsTools.storePrefs("shopId",
								  determineShowOut.companyId, myContext);
					} else if ("0".equals(determineShowOut.retStatus)) {
						myhandler.sendMessage(myhandler.obtainMessage(4,
								determineShowOut));
					}
				}
			}
			if ("shopGiveScore".equals(service_name)) {
				if (loading_view != null)
					loading_view.setVisibility(View.GONE);
				// Re-enabled before parsing, so a reply that fails to parse still frees the
				// button.
				bt_home_send_2.setClickable(true);
				ShopGiveScoreOut sgso = gson.fromJson(message,
						ShopGiveScoreOut.class);
				if (sgso != null) {
					// Both outcomes show retMsg as a toast, but only success clears the four
					// inputs so the next send starts empty.
					if ("1".equals(sgso.retStatus)) {
						myhandler.sendMessage(myhandler.obtainMessage(3, sgso));
						 et_home_phone_number.setText("");
					                    et_home_name.setText("");
					                    et_home_send_grade.setText("");
					                    et_home_send_password.setText("");
					}else if(!"1".equals(sgso.retStatus)){
						myhandler.sendMessage(myhandler.obtainMessage(3, sgso));
					}
				}
			}
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token,
				String resultMessage) {
			// After a failure the send button is re-enabled only for the give-score request, while
			// loading_view is hidden for any failed service.
			if ("shopGiveScore".equals(service_name)) {
				bt_home_send_2.setClickable(true);
			}
			if (loading_view != null)
				loading_view.setVisibility(View.GONE);
			Log.e(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
		}
	};

	@Override
	public void onDestroy() {

		// Releases the receiver and the binding taken in onCreate, using the same activity.
		if (remote != null) {
			remote.unRegisterRequestReceiver(getActivity());
			remote.unBindService(getActivity());
		}
		super.onDestroy();
	}

}
