/*
 * Shows one salesperson's record from a remote service, read-only until the action-bar toggle
 * unlocks the form, and saves edits through two chained requests. onCreate reads the person id
 * from a JSON intent extra and sends queryShopPersonInfo; callBackListener fills the form from the
 * reply. The enter button sends modifyShopPerson. On success, and when both score fields are
 * filled, it sends setShopPersonScoreThreshold, and only that reply closes the screen. A photo
 * picked or taken is cropped, saved, uploaded on a background thread and reported through a
 * Handler; its URL and id go into modifyShopPersonIn and are sent with the next save.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPersonIn;
import com.dorbebex.shopex.app.dto.shop.ModifyShopPersonOut;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonInfoIn;
import com.dorbebex.shopex.app.dto.shop.QueryShopPersonInfoOut;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonScoreThresholdIn;
import com.dorbebex.shopex.app.dto.shop.SetShopPersonScoreThresholdOut;
import com.dorbebex.shopex.app.dto.shop.bean.ShopPersonInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.model.ResultBean;
import velriro.com.clh_hypostatic_store.tool.HttpPostTool;
import velriro.com.clh_hypostatic_store.tool.MTools;
import velriro.com.clh_hypostatic_store.tool.Tools;

/**
 * 业务员详情
 * 
 */

@SuppressLint("HandlerLeak")
public class EmployeeDetailsActivity extends BaseFlingRightActivity {

	/**
	 * Menu item whose action view is the edit toggle built in onCreateOptionsMenu.
	 */
	private MenuItem menuItem = null;

	/**
	 * Form fields, all disabled in bindView. Edit mode re-enables all of them except
	 * et_sales_user_name, so the user name can never be typed into.
	 */
	private EditText et_sales_user_name, et_sales_name, et_sales_password, et_sales_confirm_password, et_sales_id_card, et_sales_phone_number, et_sales_details_address, et_sales_emails, et_sales_birthday,
			et_sales_job, et_sales_send_big, et_sales_send_a_big;

	/**
	 * tv_id_card_front opens the photo picker; tv_head opens the current photo in the image
	 * viewer.
	 */
	private TextView tv_id_card_front, tv_head;

	private RadioGroup radiogroup_sales;
	private RadioButton rb_sex_man, rb_sex_woman;


	Button bt_enter, bt_cancel;
	public static final String tag = EmployeeDetailsActivity.class.getSimpleName();

	/** UI相关属性* */
	private ProgressDialog progressDialog;
	private View change_sale_basic;


	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
	 */
	private static final int CAMERA_WITH_DATA_0 = 20;
	private static final int CAMERA_WITH_DATA_1 = 21;
	private static final int PHOTO_PICKED_WITH_DATA = 101;

	/** 上传件Handle --> Handle中使用* */
	private Handler handler;

	/** 图片路径* */
	private static String imagePath;
	/** 图片名称* */
	private static String imageName;

	/**
	 * One request object shared by the whole screen. photo and photoId are seeded from the query
	 * reply and replaced by an upload, and the remaining fields are filled at save time.
	 */
	ModifyShopPersonIn modifyShopPersonIn = new ModifyShopPersonIn();

	/** 上传文件成功后返回的服务器文件路径，对应参数result.fileUrl* */
	private static String shop_photo;

	private static String shop_photo_http;

	/** 上传文件成功后返回的文件ID，对应参数result.fileId* */
	private static String id;

	private ResultBean resultBean;
	private Gson gson;
	/**
	 * Last query reply, null until queryShopPersonInfo succeeds. Turning the toggle off restores
	 * the form from it; before it arrives, that restore throws and the catch only logs the
	 * exception.
	 */
	private QueryShopPersonInfoOut qspifo = null;
	/**
	 * Person id from the intent extra, sent as id in all three requests.
	 */
	private String personInfo_id;
	/**
	 * Index 0 is the gallery and index 1 the camera, matching the switch in ShowPickDialog.
	 */
	private String[] pickOptions = { "手机相册中选择", "拍照" };

	private ListView popListView;
	private PopupWindow popupWindow;
	private View popLoadingView;

	/** 处于编辑状态 */
	public boolean isEdit_Mode;

	/**
	 * Logged-in account id, sent as accountId with every request.
	 */
	private String accountId;

	private List<QueryAreaOut.AreaInfo> list;

	RemoteServiceManager remote;

	/**
	 * Gender code, "0" for male and "1" for female, set only by the radio group listener and
	 * copied into modifyShopPersonIn.gender on save.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and the views bound before the query is sent, so the reply callback
		// finds the fields it fills.
		setContentView(R.layout.change_sale_activity_head);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("业务员详情");
		gson = new Gson();

		// 注册service返回接口service，用于获取返回注册请求服务的接口数据信息。
		remote = RemoteServiceManager.getInstance();
		// The receiver is registered and the service bound before queryShopPersonInfo, which
		// relies on both to deliver its reply.
		remote.registerRequestReceiver(this);
		remote.bindService(this);

		bindView();
		try {
			String personInfoJson = getIntent().getStringExtra("PersonInfo");
			// If the extra is missing, Gson yields null and the dereference on the next line
			// throws. The catch then finishes the activity.
			ShopPersonInfo spif = gson.fromJson(personInfoJson, ShopPersonInfo.class);
			personInfo_id = spif.id;

			// An empty or null id shows a "no details" toast and finishes. The return also skips
			// bindListener.
			if (MTools.isEmptyOrNull(personInfo_id)) {
				toastShort("暂无业务员详情");
				finish();
				return;
			}

			// A failure reading the login info also lands in the catch and closes the screen.
			LoginOut loginOut = Tools.GetLoginOut();
			accountId = loginOut.accountId.toString();
			queryShopPersonInfo(remote, accountId, personInfo_id);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		// Still runs after the catch has called finish(), because only the empty-id path returns
		// early.
		bindListener();

	}



	/**
	 * Looks up every view inside the change_sale_basic container. It disables all inputs and hides
	 * both buttons, so the screen opens read-only.
	 */
	private void bindView() {

		change_sale_basic = findViewById(R.id.change_sale_basic);

		et_sales_user_name = (EditText) change_sale_basic.findViewById(R.id.et_sales_user_name);
		et_sales_name = (EditText) change_sale_basic.findViewById(R.id.et_sales_name);
		et_sales_password = (EditText) change_sale_basic.findViewById(R.id.et_sales_password);
		et_sales_confirm_password = (EditText) change_sale_basic.findViewById(R.id.et_sales_confirm_password);
		et_sales_id_card = (EditText) change_sale_basic.findViewById(R.id.et_sales_id_card);
		et_sales_phone_number = (EditText) change_sale_basic.findViewById(R.id.et_sales_phone_number);
		et_sales_details_address = (EditText) change_sale_basic.findViewById(R.id.et_sales_details_address);
		et_sales_emails = (EditText) change_sale_basic.findViewById(R.id.et_sales_emails);
		et_sales_birthday = (EditText) change_sale_basic.findViewById(R.id.et_sales_birthday);
		et_sales_job = (EditText) change_sale_basic.findViewById(R.id.et_sales_job);
		et_sales_send_big = (EditText) change_sale_basic.findViewById(R.id.et_sales_send_big);
		et_sales_send_a_big = (EditText) change_sale_basic.findViewById(R.id.et_sales_send_a_big);

		tv_id_card_front = (TextView) change_sale_basic.findViewById(R.id.tv_id_card_front);

		tv_head = (TextView) change_sale_basic.findViewById(R.id.tv_head);

		radiogroup_sales = (RadioGroup) change_sale_basic.findViewById(R.id.radiogroup_sales);

		rb_sex_man = (RadioButton) change_sale_basic.findViewById(R.id.rb_sex_man);

		rb_sex_woman = (RadioButton) change_sale_basic.findViewById(R.id.rb_sex_woman);
		
		

		bt_enter = (Button) change_sale_basic.findViewById(R.id.bt_enter);
		bt_cancel = (Button) change_sale_basic.findViewById(R.id.bt_cancel);
		
		et_sales_send_a_big.setEnabled(false);
		et_sales_send_big.setEnabled(false);
		et_sales_job.setEnabled(false);

		et_sales_user_name.setEnabled(false);
		et_sales_name.setEnabled(false);
		et_sales_password.setEnabled(false);
		et_sales_confirm_password.setEnabled(false);
		et_sales_id_card.setEnabled(false);
		et_sales_phone_number.setEnabled(false);
		et_sales_details_address.setEnabled(false);
		et_sales_emails.setEnabled(false);
		et_sales_birthday.setEnabled(false);

		tv_id_card_front.setEnabled(false);


		rb_sex_woman.setEnabled(false);
		rb_sex_man.setEnabled(false);

		bt_enter.setVisibility(View.GONE);
		bt_cancel.setVisibility(View.GONE);


	}

	private void bindListener() {

		// 性别选择
		radiogroup_sales.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the same gender codes used when the query reply is
				// loaded.
				if (checkedId == rb_sex_woman.getId()) {
					sex = "1";
				} else if (checkedId == rb_sex_man.getId()) {
					sex = "0";
				}

			}
		});
		// 身份证 正面照片
		tv_id_card_front.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled view gets no clicks, so the picker opens only in edit mode.
				ShowPickDialog();
			}
		});

		tv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens whichever photo URL modifyShopPersonIn holds, either the loaded one or the
				// latest upload; jump2Image ignores an empty value.
				jump2Image(modifyShopPersonIn.photo);

			}
		});

		// 确定
		bt_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation, request building and sending all happen inside modifyShopPerson.
				modifyShopPerson(remote, accountId);
			}
		});

		// 取消
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Does nothing for a null or empty URL. Otherwise it passes the URL as the "imageurl" extra to
	 * ImageShowActivity, limited to this app's package.
	 */
	private void jump2Image(String str) {
		if (!TextUtils.isEmpty(str)) {
			Intent intent = new Intent(EmployeeDetailsActivity.this, ImageShowActivity.class).setPackage("velriro.com.clh_hypostatic_store");
			intent.putExtra("imageurl", str);
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the menu with a ToggleButton as the action view. It reads "编辑" (edit) when
	 * unchecked and "取消" (cancel) when checked, and starts unchecked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();
		ToggleButton capture_btn = new ToggleButton(this);
		capture_btn.setTextOff("编辑");
		capture_btn.setTextOn("取消");
		capture_btn.setChecked(false);
		capture_btn.setTextColor(Color.WHITE);
		capture_btn.setTextSize(18);
		capture_btn.setBackgroundResource(R.color.transparent);
		capture_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Checking the toggle unlocks the form and shows the buttons. Unchecking it
				// discards unsaved edits by reloading the values from qspifo, then locks the form
				// again.
				isEdit_Mode = isChecked;
				try {
					if (isEdit_Mode) {
						et_sales_job.setEnabled(true);
						et_sales_send_a_big.setEnabled(true);
						et_sales_send_big.setEnabled(true);
						et_sales_name.setEnabled(true);
						et_sales_password.setEnabled(true);
						et_sales_confirm_password.setEnabled(true);
						et_sales_id_card.setEnabled(true);
						et_sales_phone_number.setEnabled(true);
						et_sales_details_address.setEnabled(true);
						et_sales_emails.setEnabled(true);
						et_sales_birthday.setEnabled(true);
						tv_id_card_front.setEnabled(true);
						rb_sex_woman.setEnabled(true);
						rb_sex_man.setEnabled(true);
						bt_enter.setVisibility(View.VISIBLE);
						bt_cancel.setVisibility(View.VISIBLE);
						
					} else {

						// The password and confirm fields are not reset here, so any typed
						// password stays until the next save.
						et_sales_user_name.setText(qspifo.username);
						et_sales_name.setText(qspifo.name);
						et_sales_id_card.setText(qspifo.idCard);
						et_sales_phone_number.setText(qspifo.phone);
						et_sales_details_address.setText(qspifo.address);
						et_sales_emails.setText(qspifo.email);
						et_sales_birthday.setText(qspifo.birthday);
						et_sales_job.setText(qspifo.jobs);
						et_sales_send_a_big.setText(qspifo.maxSingleScores);
						et_sales_send_big.setText(qspifo.maxDayScores);
						if ("0".equals(qspifo.gender)) {
							rb_sex_man.setChecked(true);
						} else if ("1".equals(qspifo.gender)) {
							rb_sex_woman.setChecked(true);
						}
						et_sales_job.setEnabled(false);
						et_sales_send_a_big.setEnabled(false);
						et_sales_send_big.setEnabled(false);
						et_sales_name.setEnabled(false);
						et_sales_password.setEnabled(false);
						et_sales_confirm_password.setEnabled(false);
						et_sales_id_card.setEnabled(false);
						et_sales_phone_number.setEnabled(false);
						et_sales_details_address.setEnabled(false);
						et_sales_emails.setEnabled(false);
						et_sales_birthday.setEnabled(false);
						tv_id_card_front.setEnabled(false);
						rb_sex_woman.setEnabled(false);
						rb_sex_man.setEnabled(false);
						bt_enter.setVisibility(View.GONE);
						bt_cancel.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		// Item id 1001 only tags this item; the action view handles its clicks.
		menuItem = menu.add(Menu.NONE, 1001, Menu.NONE, "");
		menuItem.setActionView(capture_btn);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Checks fields in a fixed order, and the first failure shows its own toast and returns false.
	 * Rules: user name 4–20 characters, name, ID card of exactly 18 characters, phone, job and
	 * address non-empty, one gender checked, birthday exactly 8 characters. For example "19900101"
	 * passes and "1990-1-1" fails. Email is not checked, and any exception gives a general toast
	 * and false.
	 */
	private boolean isValidateSuccessInfo() {

		boolean flag = false;

		try {
			if (!MTools.isEmptyOrNull(et_sales_user_name.getText().toString())) {

				// Both bounds are inclusive: "abc" (3 characters) is rejected and "abcd" (4)
				// passes.
				if ((et_sales_user_name.getText().toString().length() > 20 || et_sales_user_name.getText().toString().length() < 4)) {
					Toast.makeText(EmployeeDetailsActivity.this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
				} else if (!MTools.isEmptyOrNull(et_sales_name.getText().toString())) {

					if (!MTools.isEmptyOrNull(et_sales_id_card.getText().toString())) {

						if (et_sales_id_card.getText().toString().length() == 18) {

							if (!MTools.isEmptyOrNull(et_sales_phone_number.getText().toString())) {

								if (!MTools.isEmptyOrNull(et_sales_job.getText().toString())) {

									if (!MTools.isEmptyOrNull(et_sales_details_address.getText().toString())) {

										if (rb_sex_man.isChecked() || rb_sex_woman.isChecked()) {
											if (!MTools.isEmptyOrNull(et_sales_birthday.getText().toString())) {

												if (et_sales_birthday.getText().toString().length() == 8) {

													flag = true;

												} else {
													Toast.makeText(EmployeeDetailsActivity.this, "请正确填写生日格式", Toast.LENGTH_SHORT).show();
												}

											} else {
												Toast.makeText(EmployeeDetailsActivity.this, "请填生日", Toast.LENGTH_SHORT).show();
											}

										} else {
											Toast.makeText(EmployeeDetailsActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(EmployeeDetailsActivity.this, "请填写详细地址", Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(EmployeeDetailsActivity.this, "请填写职位", Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(EmployeeDetailsActivity.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(EmployeeDetailsActivity.this, "请确认身份证号码长度为18位", Toast.LENGTH_SHORT).show();

						}

					} else {
						Toast.makeText(EmployeeDetailsActivity.this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(EmployeeDetailsActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(EmployeeDetailsActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(EmployeeDetailsActivity.this, "请确认代理信息", Toast.LENGTH_SHORT).show();
		}

		return flag;
	}

	/**
	 * Handles replies for all three services, told apart by service_name. In each reply, retStatus
	 * "1" means success, "2" is passed to MTools.retStatus, and anything else shows retMsg.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token, String message) {

			if ("queryShopPersonInfo".equals(service_name)) {
				qspifo = gson.fromJson(message, QueryShopPersonInfoOut.class);

				if (qspifo != null) {
					if ("1".equals(qspifo.retStatus)) {

						isEdit_Mode = true;
						et_sales_user_name.setText(qspifo.username);
						et_sales_name.setText(qspifo.name);
						et_sales_id_card.setText(qspifo.idCard);
						et_sales_phone_number.setText(qspifo.phone);
						et_sales_details_address.setText(qspifo.address);
						et_sales_emails.setText(qspifo.email);
						et_sales_birthday.setText(qspifo.birthday);
						et_sales_job.setText(qspifo.jobs);
						et_sales_send_a_big.setText(qspifo.maxSingleScores);
						et_sales_send_big.setText(qspifo.maxDayScores);
						// Seeding the photo fields means a save with no new upload resends the
						// existing photo, and tv_head can show it.
						modifyShopPersonIn.photo = qspifo.photo;
						modifyShopPersonIn.photoId = qspifo.photoId;

						if ("0".equals(qspifo.gender)) {
							rb_sex_man.setChecked(true);
						} else if ("1".equals(qspifo.gender)) {
							rb_sex_woman.setChecked(true);
						}

					} else if ("2".equals(qspifo.retStatus)) {
						MTools.retStatus(gson, qspifo.retMsg, EmployeeDetailsActivity.this);
					} else {
						Toast.makeText(EmployeeDetailsActivity.this, qspifo.retMsg, Toast.LENGTH_LONG).show();
					}
				}
			}

			if ("modifyShopPerson".equals(service_name)) {

				ModifyShopPersonOut mspo = gson.fromJson(message, ModifyShopPersonOut.class);

				if (mspo != null) {
					if ("1".equals(mspo.retStatus)) {

						// The threshold request is sent only when both score fields hold text. If
						// either is empty, a successful modify ends here without a toast or
						// finish.
						if (!MTools.isEmptyOrNull(et_sales_send_a_big.getText().toString()) && !MTools.isEmptyOrNull(et_sales_send_big.getText().toString())) {

							// BigInteger compares values of any length. Equal limits are allowed:
							// single 50 with daily 50 passes, while single 80 with daily 50 shows
							// the toast.
							if (new BigInteger(et_sales_send_a_big.getText().toString()).compareTo(new BigInteger(et_sales_send_big.getText().toString())) <= 0) {

								// Second request in the save chain; the screen closes only after
								// this one succeeds.
								setShopPersonScoreThreshold(remote, accountId);

							} else {
								Toast.makeText(EmployeeDetailsActivity.this, "单笔最大赠送数应该小于每日最大赠送数", Toast.LENGTH_LONG).show();
							}

						}

					} else if ("2".equals(mspo.retStatus)) {
						MTools.retStatus(gson, mspo.retMsg, EmployeeDetailsActivity.this);
					} else {
						Toast.makeText(EmployeeDetailsActivity.this, mspo.retMsg, Toast.LENGTH_LONG).show();
					}
				}

			}

			if ("setShopPersonScoreThreshold".equals(service_name)) {

				SetShopPersonScoreThresholdOut sspsto = gson.fromJson(message, SetShopPersonScoreThresholdOut.class);

				if (sspsto != null) {

					if ("1".equals(sspsto.retStatus)) {
						// The toast is built after finish() with the activity still as its
						// context, which remains usable until the activity is destroyed.
						finish();
						Toast.makeText(EmployeeDetailsActivity.this, "修改成功", Toast.LENGTH_LONG).show();

					} else if ("2".equals(sspsto.retStatus)) {
						MTools.retStatus(gson, sspsto.retMsg, EmployeeDetailsActivity.this);
					} else {
						Toast.makeText(EmployeeDetailsActivity.this, sspsto.retMsg, Toast.LENGTH_LONG).show();
					}

				}

			}

			// Every reply is logged, whatever service it belongs to.
			Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token, String resultMessage) {

			// Failures are only logged, so the user sees no message when a request fails.
			Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);

		}
	};

	/**
	 * Has three outcomes. It returns a one-entry map when everything is valid, an empty map when
	 * isValidateSuccessInfo fails (the caller then sends nothing), and null when the password
	 * check fails. The password is optional: an empty field leaves modifyShopPersonIn.password as
	 * it was.
	 */
	public Map<String, Object> getShopPersonMap(String accountId) {

		Map<String, Object> map = new HashMap<String, Object>();
		if (isValidateSuccessInfo()) {
			modifyShopPersonIn.accountId = accountId;
			modifyShopPersonIn.id = personInfo_id;
			modifyShopPersonIn.email = et_sales_emails.getText().toString();
			modifyShopPersonIn.phone = et_sales_phone_number.getText().toString();
			modifyShopPersonIn.name = et_sales_name.getText().toString();
			modifyShopPersonIn.address = et_sales_details_address.getText().toString();
			modifyShopPersonIn.birthday = et_sales_birthday.getText().toString();
			modifyShopPersonIn.idCard = et_sales_id_card.getText().toString();
			modifyShopPersonIn.gender = sex;
			modifyShopPersonIn.jobs = et_sales_job.getText().toString();

			if (!MTools.isEmptyOrNull(et_sales_password.getText().toString())) {

				// Password length must be 6–10 inclusive and must equal the confirm field, or no
				// request is built.
				if (et_sales_password.getText().toString().length() > 10 || et_sales_password.getText().toString().length() < 6) {
					Toast.makeText(this, "密码长度为6-10之间", Toast.LENGTH_SHORT).show();
					return null;
				}
				if (!et_sales_password.getText().toString().equals(et_sales_confirm_password.getText().toString())) {
					Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					return null;
				}
				modifyShopPersonIn.password = et_sales_password.getText().toString();
			}
			Log.e(tag, "modifyShopPerson id=" + modifyShopPersonIn.id);
			map.put("modifyShopPerson", modifyShopPersonIn);
		}

		return map;
	}

	/** 设置业务员赠送积分上限 */
	public Map<String, Object> setShopPersonScoreThreshold(RemoteServiceManager remote, String accountId) {
		// Runs the full form validation again before sending. The limits are sent as the raw field
		// text, and the map returned is the one sent, or an empty map if validation failed.
		Map<String, Object> map = new HashMap<String, Object>();
		SetShopPersonScoreThresholdIn sspsti = new SetShopPersonScoreThresholdIn();
		if (isValidateSuccessInfo()) {

			sspsti.accountId = accountId;
			sspsti.id = personInfo_id;
			sspsti.maxDayScores = et_sales_send_big.getText().toString();
			sspsti.maxSingleScores = et_sales_send_a_big.getText().toString();

			Log.e(tag, "setShopPersonScoreThreshold         " + gson.toJson(sspsti));
			map.put("setShopPersonScoreThreshold", sspsti);

			if (map != null) {
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					Object obj = entry.getValue();
					try {
						// Every request here passes "1" as the third argument and callBackListener
						// for the reply.
						remote.requestService(this, key, "1", obj, callBackListener);
					} catch (UnsupportedEncodingException e1) {
						Log.d(tag, "UnsupportedEncodingException:" + key);
						e1.printStackTrace();
					}
				}
			}
		}
		return map;

	}

	/**
	 * Builds a one-entry map holding the account and person id and sends it. The reply arrives in
	 * callBackListener under "queryShopPersonInfo".
	 */
	public void queryShopPersonInfo(RemoteServiceManager remote, String accountId, String id) {

		Map<String, Object> map = new HashMap<String, Object>();
		QueryShopPersonInfoIn queryShopPersonInfoIn = new QueryShopPersonInfoIn();
		queryShopPersonInfoIn.accountId = accountId;
		queryShopPersonInfoIn.id = id;
		Log.e(tag, "queryShopPersonInfo          " + gson.toJson(queryShopPersonInfoIn));
		map.put("queryShopPersonInfo", queryShopPersonInfoIn);

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object obj = entry.getValue();

			try {
				remote.requestService(this, key, "1", obj, callBackListener);
			} catch (UnsupportedEncodingException e1) {
				Log.d(tag, "UnsupportedEncodingException:" + key);
				e1.printStackTrace();
			}
		}
	}

	/** 修改业务员信息* */
	public void modifyShopPerson(RemoteServiceManager remote, String accountId) {
		// A null or empty map from getShopPersonMap means validation failed, so no request is
		// made.
		Map<String, Object> map = getShopPersonMap(accountId);

		if (map != null) {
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
	}

	@Override
	protected void onDestroy() {

		// Mirrors the register and bind done in onCreate, and runs before super.onDestroy().
		if (remote != null) {
			remote.unRegisterRequestReceiver(this);
			remote.unBindService(this);

		}
		super.onDestroy();
	}

	/****************************** 照片选取与应用 ***********************************/

	/** 弹出选择照片方式对话框* */
	private void ShowPickDialog() {
		// Both choices first set a new timestamped file name, e.g. 1700000000000.jpg, in the
		// qhb_image folder on external storage.
		new AlertDialog.Builder(this).setItems(pickOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				imagePath = Environment.getExternalStorageDirectory().getPath() + "/qhb_image";
				imageName = System.currentTimeMillis() + ".jpg";
				File createPath = new File(imagePath);
				// The folder is created only when absent, and writability is checked only right
				// after creating it.
				if (!createPath.exists()) {
					createPath.mkdir();
					if (!createPath.canWrite()) {
						Toast.makeText(EmployeeDetailsActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch (which) {
				// The gallery returns a content URI in the result intent. The camera instead
				// writes its full image to the EXTRA_OUTPUT file, so its result is read back from
				// imagePath/imageName.
				case 0:
					try {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, CAMERA_WITH_DATA_0);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(EmployeeDetailsActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
						startActivityForResult(intent, CAMERA_WITH_DATA_1);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(EmployeeDetailsActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not inspected. Gallery and camera results go to the crop screen, and the
		// crop result goes to setPicToView.
		switch (requestCode) {
		case CAMERA_WITH_DATA_0: // 直接从相册获取
			Log.i(tag, "onActivityResult 直接从相册获取");
			if (data != null) {
				try {
					doCropPhoto(data.getData());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EmployeeDetailsActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case CAMERA_WITH_DATA_1:// 调用相机拍照
			Log.i(tag, "onActivityResult 调用相机拍照");
			try {
				File temp = new File(imagePath + "/" + imageName);
				doCropPhoto(Uri.fromFile(temp));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(EmployeeDetailsActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case PHOTO_PICKED_WITH_DATA:// 取得裁剪后的图片
			Log.v(tag, "onActivityResult 取得裁剪后的图片");
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 保存裁剪之后的图片
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		// Writes the bitmap as JPEG at quality 100 to filename, replacing any existing file. It
		// returns compress's result, or false for a null bitmap or any exception.
		try {

			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			OutputStream stream = null;
			try {
				stream = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (bmp != null) {
				boolean saved = bmp.compress(format, quality, stream);
				stream.close();
				return saved;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 保存裁剪之后的图片并上传
	private void setPicToView(Intent picdata) {
		// The crop screen returns a small bitmap in the "data" extra because return-data is true.
		// It is saved over the same path the camera used, and then uploaded.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			String url = imagePath + "/" + imageName;
			Log.v(tag, "upload local image = " + url);
			if (saveBitmap2file(photo, url)) {
				try {
					Log.d(tag, "Ready to upload");
					uploadIconDialog(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(EmployeeDetailsActivity.this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows a horizontal progress dialog, creates the Handler on the UI thread, then starts a
	 * thread that uploads and reports through it. Message codes: what 0 means failure, 1 carries
	 * progress as text in obj, and 2 carries a ResultBean in obj on success.
	 */
	public void uploadIconDialog(final String iconUrl) throws Exception {
		try {
			progressDialog = new ProgressDialog(EmployeeDetailsActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("文件操作");
			progressDialog.setMessage("正在上传，请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setSecondaryProgress(0);
			progressDialog.setIndeterminate(false);
			// The cancel button only closes the dialog; the upload thread keeps running.
			progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();// 显示对话框
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Created before the thread starts, so the thread always has a Handler to post to.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 上传失败
					try {
						progressDialog.dismiss();
						Toast.makeText(EmployeeDetailsActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:// 跟新progress
					try {
						// obj arrives as text and is parsed to the int progress value.
						progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:// 上传成功
					try {

						// The returned fileUrl and fileId go into modifyShopPersonIn as photo and
						// photoId. They reach the server only with the next save.
						resultBean = (ResultBean) msg.obj;
						shop_photo = resultBean.getFileUrl();

						id = resultBean.getFileId();

						if (!MTools.isEmptyOrNull(shop_photo)) {
							progressDialog.dismiss();

							String lt = shop_photo;

							if (lt.contains("http://upload.example/api/fileManage/file/tempUpload")) {

							} else {
								lt = "http://upload.example/api/fileManage/file/tempUpload" + lt;
							}

							Log.e(tag, " shop_photo   =  " + shop_photo + "     id    =   " + id);
							
							modifyShopPersonIn.photo = shop_photo;
							modifyShopPersonIn.photoId = id;
							
							
							Toast.makeText(EmployeeDetailsActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
				}
			}
		};
		// 开启一个线程来上传，Handler回调来更新进度条
		new Thread(new Runnable() {
			public void run() {
				try {
					String httpUrl = "https://upload.example/api/fileManage/file/tempUpload";
					Log.v(tag, "upload httpUrl = " + httpUrl);
					if (!TextUtils.isEmpty(httpUrl)) {
						HttpPostTool util = new HttpPostTool(httpUrl);
						util.addTextParameter("fileType", "1");
						util.addFileParameter("file", new File(iconUrl));
						try {
							// Sets the dialog maximum to the file size in KB, rounded. For
							// example, 153600 bytes gives 150.
							progressDialog.setMax((int) Math.round(new File(iconUrl).length() / 1024.0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// HttpPostTool posts its progress and result messages to the handler
						// above.
						util.uploadFile(handler);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The cropped result comes back under PHOTO_PICKED_WITH_DATA.
	 */
	protected void doCropPhoto(Uri uri) {
		Intent intent = startPhotoZoom(uri);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	// 启动ZOOM
	public Intent startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a 150×150 output returned inline in the result extras
		// rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		return intent;
	}

	/****************************** 照片选取与应用 ***********************************/
	class MyAdapter extends BaseAdapter {
		/**
		 * Adapter that shows the name of each AreaInfo in a pop_item row, keeping a ViewHolder in
		 * the row's tag.
		 */
		private LayoutInflater Inflater;
		private List<QueryAreaOut.AreaInfo> list;
		private Context context;

		MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
			this.context = context;
			this.list = list;
			Inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public QueryAreaOut.AreaInfo getItem(int item) {
			return list.get(item);
		}

		@Override
		public long getItemId(int id) {
			// The row position doubles as the item id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and gets a fresh holder; a recycled row reuses the holder from
			// its tag, which is set again before returning.
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.pop_item, null);
				holder = new ViewHolder();
				holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text_item.setText(list.get(position).name);

			convertView.setTag(holder);

			return convertView;
		}

		class ViewHolder {

			private TextView text_item;

		}
	}

}
