/*
 * Collects the qualification step of shop registration (company name, licence number, legal
 * person, ID number and three uploaded photos) and submits it as a new registration or as a
 * resubmission. onCreate takes a ShopRegisterIn passed under "basic" and, when the "flag" extra is
 * "Registration_failed" and a prior QueryNotAuditShopRegisterInfoOut JSON parses, fills the form
 * and the photo URLs and ids from it. Tapping a photo sets flag to the slot and runs a chain
 * through onActivityResult: pick or shoot, crop, save to disk, upload. The upload handler then
 * stores the returned URL and id in registerIn. The next button validates, copies the text fields
 * into registerIn and sends the request, and callBackListener opens RegisterWaitingActivity when
 * retStatus is "1", otherwise toasts retMsg.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RegisterOut;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoOut;
import com.dorbebex.shopex.app.dto.shop.ShopRegisterIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.component.CallBackListener;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;
import velriro.com.clh_hypostatic_store.model.ResultBean;
import velriro.com.clh_hypostatic_store.tool.HttpPostTool;
import velriro.com.clh_hypostatic_store.tool.MTools;

/**
 * Extends BaseFlingRightActivity and holds the registration DTO and upload state that the click
 * handlers and the upload handler share.
 */
public class RegisterQualificationActivity extends BaseFlingRightActivity {
	public static final String tag = RegisterQualificationActivity.class
			.getSimpleName();

	private Gson gson;
	RemoteServiceManager remote;
	private ProgressDialog progressDialog;
	private Handler handler;
	private ResultBean resultBean;

	private EditText et_qualification_company_name,et_qualification_number,et_qualification_company_user,
			et_qualification_id_card;
	private ImageView iv_qualification_add_pic,iv_qualification_add_pic1,iv_qualification_add_pic2;
	private TextView tv_qualification_add_pic,tv_qualification_add_pic1,tv_qualification_add_pic2;
	private Button bt_next;

	/**
	 * Last upload result: shop_photo holds the file URL and id the file id, both read from the
	 * ResultBean in handler case 2 before being copied into the slot chosen by flag.
	 */
	private static String shop_photo;
	private static String shop_photo_http;
	private static String id;
	
	/**
	 * Photo slot for the current pick: 1 business licence, 2 ID front, 3 ID back. It is set by the
	 * image click listeners before the dialog opens and read when the upload succeeds; 0 matches
	 * no slot.
	 */
	private int flag = 0;
	/**
	 * Rebuilt on every dialog choice. The camera writes to imagePath/imageName, and setPicToView
	 * later saves the cropped bitmap to the same path, so one file carries the image through the
	 * chain.
	 */
	private static String imagePath;
	private static String imageName;
	/**
	 * Request codes that route onActivityResult: 20 is the gallery pick, 21 the camera shot and
	 * 101 the crop result.
	 */
	private static final int CAMERA_WITH_DATA_0 = 20;
	private static final int CAMERA_WITH_DATA_1 = 21;
	private static final int PHOTO_PICKED_WITH_DATA = 101;  
	/**
	 * Order matters: the dialog's switch treats index 0 as the gallery pick and index 1 as the
	 * camera.
	 */
	private String[] pickOptions = { "手机相册中选择", "拍照" };
	
	/**
	 * Routes remote responses by service name. Each of the two submit services parses its own Out
	 * type; a null parse shows nothing, and every response is logged.
	 */
	public CallBackListener callBackListener = new CallBackListener() {

		@Override
		public void onRequestSuccess(String service_name, String token,
				String message) {
			if ("shopRegister".equals(service_name)) {
				RegisterOut ro = gson.fromJson(message, RegisterOut.class);
				if (ro != null) {
					// Success moves on to the waiting screen; any other status shows the server's
					// retMsg to the user.
					if ("1".equals(ro.retStatus)) {
						Intent intent = new Intent(RegisterQualificationActivity.this,RegisterWaitingActivity.class);
						intent.setPackage("velriro.com.clh_hypostatic_store");
						startActivity(intent);
					}else if (!"1".equals(ro.retStatus)) {
						Toast.makeText(RegisterQualificationActivity.this, ro.retMsg,Toast.LENGTH_LONG).show();
					}
				}
			}else if ("shopResubmitRegisterInfo".equals(service_name)) {
				ShopResubmitRegisterInfoOut shopResubmitRegisterInfoOut = gson.fromJson(message, ShopResubmitRegisterInfoOut.class);
				if (shopResubmitRegisterInfoOut != null) {
					if ("1".equals(shopResubmitRegisterInfoOut.retStatus)) {
						Intent intent = new Intent(RegisterQualificationActivity.this,RegisterWaitingActivity.class);
						intent.setPackage("velriro.com.clh_hypostatic_store");
						startActivity(intent);
					}else if (!"1".equals(shopResubmitRegisterInfoOut.retStatus)) {
						Toast.makeText(RegisterQualificationActivity.this, shopResubmitRegisterInfoOut.retMsg,Toast.LENGTH_LONG).show();
					}
				}
			}

			Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
		}

		@Override
		public void onRequestFailed(String service_name, String token,
				String resultMessage) {
			Log.d(tag, "onRequestFailed:" + service_name + ":"
					+ resultMessage);
		}

	};
	ShopRegisterIn registerIn;
	
	/**
	 * Starts empty and may become null from getStringExtra; every check calls equals on the
	 * literal, so null simply means a first-time registration.
	 */
	String registration_flag = "";
	QueryNotAuditShopRegisterInfoOut queryNotAuditShopRegisterInfoOut = null;
	/**
	 * onCreate 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.register_qualification_information_activity);
		remote = RemoteServiceManager.getInstance();
		remote.registerRequestReceiver(this);
		remote.bindService(this);
		gson = new Gson();
		bindView();
		bindListener();
		// Every later write to registerIn (prefill, photo slots, text fields) assumes the previous
		// step passed it under "basic".
		registerIn = (ShopRegisterIn) getIntent().getSerializableExtra("basic");
		try {
			registration_flag = getIntent().getStringExtra("flag");
			String data = getIntent().getStringExtra("QueryNotAuditShopRegisterInfoOut");
			// A missing extra gives a null string, and Gson returns null for it, so the prefill
			// below is skipped.
			queryNotAuditShopRegisterInfoOut = gson.fromJson(data, QueryNotAuditShopRegisterInfoOut.class);
			if ("Registration_failed".equals(registration_flag) && queryNotAuditShopRegisterInfoOut != null) {
				et_qualification_company_name.setText(queryNotAuditShopRegisterInfoOut.companyName);
				et_qualification_number.setText(queryNotAuditShopRegisterInfoOut.businessLicenseCode);
				et_qualification_company_user.setText(queryNotAuditShopRegisterInfoOut.legalPersonName);
				et_qualification_id_card.setText(queryNotAuditShopRegisterInfoOut.idCard);
				// The earlier submission already has photos, so the preview links are shown right
				// away.
				tv_qualification_add_pic.setVisibility(View.VISIBLE);
				tv_qualification_add_pic1.setVisibility(View.VISIBLE);
				tv_qualification_add_pic2.setVisibility(View.VISIBLE);
				// Copies both URL and id for each photo so that validation passes without
				// uploading the photos again.
				registerIn.businessLicensePhoto = queryNotAuditShopRegisterInfoOut.businessLicensePhoto;
				registerIn.businessLicensePhotoId = queryNotAuditShopRegisterInfoOut.businessLicensePhotoId;
				registerIn.idCardFront = queryNotAuditShopRegisterInfoOut.idCardFront;
				registerIn.idCardFrontId = queryNotAuditShopRegisterInfoOut.idCardFrontId;
				registerIn.idCardBack = queryNotAuditShopRegisterInfoOut.idCardBack;
				registerIn.idCardBackId = queryNotAuditShopRegisterInfoOut.idCardBackId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化View
	 */
	private void bindView() {
		
		et_qualification_company_name = (EditText) findViewById(R.id.et_qualification_company_name);
		et_qualification_number = (EditText) findViewById(R.id.et_qualification_number);
		et_qualification_company_user = (EditText) findViewById(R.id.et_qualification_company_user);
		et_qualification_id_card = (EditText) findViewById(R.id.et_qualification_id_card);
		iv_qualification_add_pic = (ImageView) findViewById(R.id.iv_qualification_add_pic);
		iv_qualification_add_pic1 = (ImageView) findViewById(R.id.iv_qualification_add_pic1);
		iv_qualification_add_pic2 = (ImageView) findViewById(R.id.iv_qualification_add_pic2);
		tv_qualification_add_pic = (TextView) findViewById(R.id.tv_qualification_add_pic);
		tv_qualification_add_pic1 = (TextView) findViewById(R.id.tv_qualification_add_pic1);
		tv_qualification_add_pic2 = (TextView) findViewById(R.id.tv_qualification_add_pic2);
		// Preview links stay hidden until their photo exists, either from the prefill or from a
		// successful upload.
		tv_qualification_add_pic.setVisibility(View.GONE);
		tv_qualification_add_pic1.setVisibility(View.GONE);
		tv_qualification_add_pic2.setVisibility(View.GONE);

		bt_next = (Button) findViewById(R.id.bt_next);

	}

	/**
	 * 绑定Listener
	 */
	private void bindListener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// registerIn is filled only after validation passes. registration_flag then
				// chooses the resubmit service over a fresh registration.
				if (isValidateLoginInfo()) {
					registerIn.companyName = et_qualification_company_name.getText().toString();
					registerIn.businessLicenseCode = et_qualification_number.getText().toString();
					registerIn.legalPersonName = et_qualification_company_user.getText().toString();
					registerIn.idCard = et_qualification_id_card.getText().toString();
					if ("Registration_failed".equals(registration_flag)) {
						shopResubmitRegisterInfo(remote);
					}else{
						registerService(remote);
					}
				}
			}
		});
		iv_qualification_add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag must be set before the dialog so the asynchronous upload result lands in
				// the right slot.
				flag = 1;
				ShowPickDialog();
			}
		});
		iv_qualification_add_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 2;
				ShowPickDialog();
			}
		});
		iv_qualification_add_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = 3;
				ShowPickDialog();
			}
		});
		
		tv_qualification_add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the stored remote URL for that slot; jump2Image ignores an empty one.
				if (registerIn != null) {
					jump2Image(registerIn.businessLicensePhoto);
				}
			}
		});
		tv_qualification_add_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (registerIn != null) {
					jump2Image(registerIn.idCardFront);
				}
			}
		});
		tv_qualification_add_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (registerIn != null) {
					jump2Image(registerIn.idCardBack);
				}
			}
		});

	}

	/**
	 * Shows the remote image in ImageShowActivity under the "imageurl" extra; null or empty input
	 * does nothing.
	 */
	private void jump2Image(String str) {
		if (!TextUtils.isEmpty(str)) {
			Intent intent = new Intent(RegisterQualificationActivity.this,ImageShowActivity.class);
			intent.setPackage("velriro.com.clh_hypostatic_store");
			intent.putExtra("imageurl", str);
			startActivity(intent);
		}
	}

	/**
	 * Sends registerIn under the key "shopRegister", which is also the name callBackListener
	 * matches. An encoding failure is only logged, so the user sees no response.
	 */
	public void registerService(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopRegister", registerIn);

		Log.e(tag, "shopRegister         "+gson.toJson(registerIn));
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
	
	
	/**
	 * Builds the resubmit request by copying every registerIn field, and takes accountId from the
	 * record parsed in onCreate, so it relies on that parse having succeeded.
	 */
	public ShopResubmitRegisterInfoIn getShopResubmitRegisterInfoIn() {
		ShopResubmitRegisterInfoIn shopResubmitRegisterInfoIn = new ShopResubmitRegisterInfoIn();
		shopResubmitRegisterInfoIn.accountId = queryNotAuditShopRegisterInfoOut.accountId;
		shopResubmitRegisterInfoIn.email = registerIn.email;
		shopResubmitRegisterInfoIn.mobilePhone= registerIn.mobilePhone;
		shopResubmitRegisterInfoIn.contactName= registerIn.contactName;
		shopResubmitRegisterInfoIn.contactPhone= registerIn.contactPhone;
		shopResubmitRegisterInfoIn.companyAreaId= registerIn.companyAreaId;
		shopResubmitRegisterInfoIn.address= registerIn.address;
		shopResubmitRegisterInfoIn.scopeId= registerIn.scopeId;
		shopResubmitRegisterInfoIn.companyName= registerIn.companyName;
		shopResubmitRegisterInfoIn.businessLicenseCode= registerIn.businessLicenseCode;
		shopResubmitRegisterInfoIn.legalPersonName= registerIn.legalPersonName;
		shopResubmitRegisterInfoIn.idCard= registerIn.idCard;
		shopResubmitRegisterInfoIn.businessLicensePhoto= registerIn.businessLicensePhoto;
		shopResubmitRegisterInfoIn.businessLicensePhotoId= registerIn.businessLicensePhotoId;
		shopResubmitRegisterInfoIn.idCardFront= registerIn.idCardFront;
		shopResubmitRegisterInfoIn.idCardFrontId= registerIn.idCardFrontId;
		shopResubmitRegisterInfoIn.idCardBack= registerIn.idCardBack;
		shopResubmitRegisterInfoIn.idCardBackId= registerIn.idCardBackId;
		return shopResubmitRegisterInfoIn;
	}
	
	/**
	 * 用户重新提交注册信息
	 * @param remote
	 */
	public void shopResubmitRegisterInfo(RemoteServiceManager remote) {
		Map<String, Object> map = new HashMap<String, Object>();
		ShopResubmitRegisterInfoIn srrii = getShopResubmitRegisterInfoIn();
		map.put("shopResubmitRegisterInfo", srrii);
		Log.e(tag, "shopResubmitRegisterInfo         "+gson.toJson(srrii));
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

		/**
		 * 检测用户信息
		 * 
		 * @return 是否符合登录条件
		 */
		private boolean isValidateLoginInfo() {
			boolean flag = false;
			// 进行空字段验证
			try {
				if (!MTools.isEmptyOrNull(
						et_qualification_company_name.getText().toString())) {// 验证公司名称
					if (!MTools.isEmptyOrNull(
							et_qualification_number.getText().toString())) {// 验证执照编号
						if (!MTools.isEmptyOrNull(et_qualification_company_user
								.getText().toString())) {// 验证企业法人
							if (!MTools.isEmptyOrNull(et_qualification_id_card.getText()
									.toString())) {// 验证身份证号码
								if(!MTools.isEmptyOrNull(registerIn.businessLicensePhoto) && !MTools.isEmptyOrNull(registerIn.businessLicensePhotoId)){// 验证营业执照
									if(!MTools.isEmptyOrNull(registerIn.idCardFront)  && !MTools.isEmptyOrNull(registerIn.idCardFrontId) ){// 验证正面照
										if(!MTools.isEmptyOrNull(registerIn.idCardBack)  && !MTools.isEmptyOrNull(registerIn.idCardBackId) ){// 验证背面照
											flag = true;
										}else{
											Toast.makeText(this, "请上传身份证背面照", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(this, "请上传身份证正面照", Toast.LENGTH_SHORT).show();
									}
								}else{
								Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(this, "请填写企业法人身份证", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(this, "请填写企业法人", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(this, "请填写营业执照编号", Toast.LENGTH_SHORT).show();
					}

				}else {
					Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请确认信息", Toast.LENGTH_SHORT).show();
			}
			return flag;
		}

		@Override
		protected void onDestroy() {
			// Undoes the receiver registration and service binding made in onCreate.
			if (remote!=null) {
				remote.unRegisterRequestReceiver(this);
				remote.unBindService(this);
			}
			super.onDestroy();
		}
		
	//=================================================以下是选择图片的代码=======================================================================
		private void ShowPickDialog() {
			new AlertDialog.Builder(this)
					.setItems(pickOptions, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							imagePath = Environment.getExternalStorageDirectory().getPath()
									+ "/qhb_image";
							imageName = System.currentTimeMillis() + ".jpg";
							File createPath = new File(imagePath);
							if (!createPath.exists()) {
								createPath.mkdir();
								if (!createPath.canWrite()) {
									Toast.makeText(
											RegisterQualificationActivity.this,
											"没有找到SD卡或您的SD卡无法保存文件，请检查系统设置",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							switch (which) {
							case 0:
								try {
									// ACTION_PICK returns the chosen image's content Uri in the
									// result Intent, which the CAMERA_WITH_DATA_0 case hands to
									// the cropper.
									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, CAMERA_WITH_DATA_0);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											RegisterQualificationActivity.this, "调用系统相册功能失败",
											Toast.LENGTH_SHORT).show();
								}

								break;
							case 1:
								try {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera write the full image to
									// imagePath/imageName, so the result case reads that file by
									// path instead of from the Intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
											.fromFile(new File(imagePath, imageName)));
									startActivityForResult(intent, CAMERA_WITH_DATA_1);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(
											RegisterQualificationActivity.this, "调用系统相机功能失败",
											Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
					}).show();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Gallery and camera results both go to doCropPhoto, whose result comes back as
			// PHOTO_PICKED_WITH_DATA and goes on to setPicToView and the upload. A cancelled
			// gallery pick returns null data and is skipped; the camera case checks RESULT_OK
			// instead.
			switch (requestCode) {
			// 直接从相册获取
			case CAMERA_WITH_DATA_0:
				Log.i(tag, "onActivityResult 直接从相册获取");

				if (data != null) {
					try {
						doCropPhoto(data.getData());// 裁剪图片
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

				break;
			// 调用相机拍照
			case CAMERA_WITH_DATA_1:
				Log.i(tag, "onActivityResult 调用相机拍照");

				try {
					File temp = new File(imagePath + "/" + imageName);
					if (resultCode == RESULT_OK) {
						doCropPhoto(Uri.fromFile(temp));// 裁剪图片
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// 取得裁剪后的图片
			case PHOTO_PICKED_WITH_DATA:
				Log.v(tag, "onActivityResult 取得裁剪后的图片");
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		// 保存图片文件
		public boolean saveBitmap2file(Bitmap bmp, String path) {
			try {
				Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
				int quality = 100;
				OutputStream stream = null;
				try {
					stream = new FileOutputStream(path);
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

		/**
		 * Because the crop intent sets return-data, the cropped bitmap arrives in the "data"
		 * extra. It overwrites imagePath/imageName, and that file is uploaded; a failed save shows
		 * a retry toast.
		 */
		private void setPicToView(Intent picdata) {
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
					Toast.makeText(this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/**
		 * 上传方法
		 */
		public void uploadIconDialog(final String iconUrl) throws Exception {
			try {
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setTitle("文件操作");
				progressDialog.setMessage("正在上传，请稍后...");
				progressDialog.setCancelable(true);
				// 进度条的当前进度
				progressDialog.setProgress(0);
				// 进度条的最大值
				progressDialog.setMax(100);
				//设置二级进度在进度条中的位置
				progressDialog.setSecondaryProgress(0);
				progressDialog.setIndeterminate(false);
				progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {

					}
				});
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Built with no Looper argument on the calling thread, which is the UI thread here via
			// onActivityResult, so the dialog and the views are updated on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						try {
							progressDialog.dismiss();
							Toast.makeText(RegisterQualificationActivity.this, "上传失败",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// The progress value arrives as msg.obj text and is parsed as an int; a value
					// that doesn't parse is logged and the bar keeps its value.
					case 1:
						try {
							progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// Only a non-empty file URL dismisses the dialog and fills a slot; a null bean
					// or an empty URL leaves the dialog showing.
					case 2:
						try {
							resultBean = (ResultBean) msg.obj;
							if (resultBean != null) {
								shop_photo = resultBean.getFileUrl();
								id = resultBean.getFileId();
								if (!MTools.isEmptyOrNull(shop_photo)) {
									progressDialog.dismiss();
									String photoUrl = shop_photo;
									if (!photoUrl.contains("http://files.example/api/fileManage/file/tempUpload")) {
										String fullUrl = "http://files.example/api/fileManage/file/tempUpload" + photoUrl;
									}
									Log.e(tag," shop_photo   =  "+shop_photo+"     id    =   "+id);
									// Stores the URL and id in the fields that validation and the
									// preview links read. With flag 0 no case matches, but the
									// success toast still shows.
									switch (flag) {
									case 1:
										registerIn.businessLicensePhoto = shop_photo;
										registerIn.businessLicensePhotoId = id;
										// Reveals the preview link the first time a photo is
										// uploaded for that slot.
										if (tv_qualification_add_pic.getVisibility() == View.GONE) {
											tv_qualification_add_pic.setVisibility(View.VISIBLE);
										}
										break;
									case 2:
										registerIn.idCardFront = shop_photo;
										registerIn.idCardFrontId = id;
										if (tv_qualification_add_pic1.getVisibility() == View.GONE) {
											tv_qualification_add_pic1.setVisibility(View.VISIBLE);
										}
										break;
									case 3:
										registerIn.idCardBack = shop_photo;
										registerIn.idCardBackId = id;
										if (tv_qualification_add_pic2.getVisibility() == View.GONE) {
											tv_qualification_add_pic2.setVisibility(View.VISIBLE);
										}
										break;
									}
									Toast.makeText(RegisterQualificationActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
								}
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

			// The network upload runs off the UI thread; results come back only through handler
			// messages.
			new Thread(new Runnable() {
				public void run() {
					try {
						String httpUrl = "https://files.example/api/fileManage/file/tempUpload";
						Log.v(tag, "upload httpUrl = " + httpUrl);
						if (!TextUtils.isEmpty(httpUrl)) {
							HttpPostTool util = new HttpPostTool(httpUrl);
							util.addTextParameter("fileType", "1");
							util.addFileParameter("file", new File(iconUrl));
							try {
								// Sets the bar's maximum to the file size in KB, rounded; for
								// example 30,720 bytes gives 30. A failure here is ignored and the
								// upload goes on.
								progressDialog.setMax((int) Math.round(new File(iconUrl).length()/ 1024.0));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The tool is given the handler, whose message codes 0, 1 and 2 are
							// handled above.
							util.uploadFile(handler);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// Any exception during setup or upload becomes message 0, which dismisses
						// the dialog and shows the failure toast.
						handler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		
		
		/**
		 * 调用系统的裁剪控件
		 * 
		 * @param uri
		 */
		protected void doCropPhoto(Uri uri) {
			Intent intent = startPhotoZoom(uri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}

		/**
		 * 调用系统裁剪图片的界面 android系统裁剪图片
		 * 
		 * @return 裁剪用的Intent
		 */
		public Intent startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			return intent;
		}

}
