/*
 * Collects a new staff member's account and personal details, checks them, and sends them as one
 * "addShopPerson" remote request under the logged-in merchant's account id. A portrait is chosen
 * from the gallery or taken with the camera, then passed to the system crop screen. The cropped
 * image is saved as a JPEG under external storage and uploaded on a background thread, which
 * reports progress and the result to a Handler. The returned file URL and id are written onto the
 * shared addShopPersonIn object, and validation needs both before it allows a submission. The
 * remote manager is registered and bound in onCreate and released in onDestroy, and its replies
 * arrive in callBackListener.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.shop.AddShopPersonIn;
import com.dorbebex.shopex.app.dto.shop.AddShopPersonOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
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
 * @Descripiton 添加员工
 */
public class EmployeeAddActivity extends BaseFlingRightActivity {
    /**
     * Used as the log tag for every Log call in this activity.
     */
    public static final String tag = EmployeeAddActivity.class.getSimpleName();
    private EditText et_sales_user_name,//用户名
            et_sales_password,//密码
            et_sales_confirm_password,
            et_sales_name,//姓名
            et_sales_id_card,//身份证
            et_sales_phone_number,//手机号
            et_sales_details_address,//详细地址
            et_sales_emails,//邮箱
            et_sales_birthday,//生日
            et_sales_job;//职位
    private TextView tv_id_card_front,//上传头像
            tv_pic_look;//查看照片
    private RadioGroup radiogroup_sales;//性别group
    private RadioButton rb_sex_man,//男
            rb_sex_woman;//女
    private Button bt_sales_enter;//提交
    /**
     * Holds 0 for man and 1 for woman. It is set in bindView and kept in step by the radio group
     * listener. addShopPerson calls toString on it, so it must be set before a submission.
     */
    private Integer sex;//性别0-男1-女
    private Integer state = null;
    /**
     * Set in ShowPickDialog before the gallery or camera is opened, then read again in
     * onActivityResult and setPicToView to rebuild the same file path. Because they are static,
     * all instances of this activity share them.
     */
    private static String imageName, imagePath;
    /**
     * Request codes: 10 for a gallery pick and 12 for a camera shot. Both results go on to the
     * crop step, whose result returns with code 18.
     */
    private static final int CAMERA_WITH_DATA = 10, CAMERA_WITH_DATA_1 = 12;
    private static final int PHOTO_PICKED_WITH_DATA = 18;
    /**
     * The index of each entry is the `which` value in ShowPickDialog: 0 opens the gallery and 1
     * opens the camera.
     */
    private String pickOptions[] = {"手机相册中选择", "拍照"};
    /**
     * Request payload shared by two writers. The upload handler fills photo and photoId, and
     * addShopPerson fills every other field just before sending. Photo values stay on it from one
     * submission to the next until a new upload replaces them.
     */
    AddShopPersonIn addShopPersonIn = new AddShopPersonIn();
    Gson gson;
    RemoteServiceManager remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_new_sale_activity);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("添加员工");
        // Registers this activity to receive request replies and binds the service. onDestroy
        // undoes both.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        // bindView has to run first, because bindListener attaches listeners to the views that
        // bindView looks up.
        bindView();
        bindListener();
    }

    //绑定视图
    private void bindView() {
        et_sales_user_name = (EditText) findViewById(R.id.et_sales_user_name);
        et_sales_password = (EditText) findViewById(R.id.et_sales_password);
        et_sales_confirm_password = (EditText) findViewById(R.id.et_sales_confirm_password);
        et_sales_name = (EditText) findViewById(R.id.et_sales_name);
        et_sales_id_card = (EditText) findViewById(R.id.et_sales_id_card);
        et_sales_phone_number = (EditText) findViewById(R.id.et_sales_phone_number);
        et_sales_details_address = (EditText) findViewById(R.id.et_sales_details_address);
        et_sales_emails = (EditText) findViewById(R.id.et_sales_emails);
        et_sales_birthday = (EditText) findViewById(R.id.et_sales_birthday);
        et_sales_job = (EditText) findViewById(R.id.et_sales_job);
        tv_id_card_front = (TextView) findViewById(R.id.tv_id_card_front);
        tv_pic_look = (TextView) findViewById(R.id.tv_pic_look);
        // The view-photo link stays hidden until an upload succeeds. Case 2 of the upload handler
        // makes it visible.
        tv_pic_look.setVisibility(View.GONE);
        radiogroup_sales = (RadioGroup) findViewById(R.id.radiogroup_sales);
        rb_sex_man = (RadioButton) findViewById(R.id.rb_sex_man);
        rb_sex_woman = (RadioButton) findViewById(R.id.rb_sex_woman);
        // Man is checked by default, so the first branch below sets sex to 0 and the woman branch
        // does not fire here. Later changes go through the listener in bindListener.
        rb_sex_man.setChecked(true);
        if (rb_sex_man.isChecked()) {
            //默认男
            sex = 0;
        }
        if (rb_sex_woman.isChecked()) {
            //女
            sex = 1;
        }
        bt_sales_enter = (Button) findViewById(R.id.bt_sales_enter);
    }

    private void bindListener() {
        // An id that matches neither button leaves sex as it was.
        radiogroup_sales.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //判断选中项
                if (checkedId == rb_sex_woman.getId()) {
                    //女
                    sex = 1;
                } else if (checkedId == rb_sex_man.getId()) {
                    //男
                    sex = 0;
                }
            }
        });
        tv_id_card_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择头像
                ShowPickDialog();
            }
        });
        // Opens the uploaded photo URL. jump2Image ignores an empty value, so a tap before any
        // upload does nothing.
        tv_pic_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看头像
                jump2Image(addShopPersonIn.photo);
            }
        });
        //提交
        bt_sales_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加员工
                //验证提交信息数据是否正确
                if (isValidateSuccessInfo()) {
                    //判断是否登录过
                    try {
                        // Submission needs both a passing validation and a stored login record.
                        // Without a login record nothing happens and no message is shown. Any
                        // exception while reading accountId is caught below and only printed.
                        if (Tools.GetLoginOut() != null) {
                            LoginOut loginOut = Tools.GetLoginOut();
                            String accountId = loginOut.accountId.toString();
                            Log.e(tag, "-----------------------   accountId    =    " + accountId);
                            addShopPerson(remote, accountId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 查看图片
     */
    private void jump2Image(String str) {
        // A null or empty URL launches nothing.
        if (!TextUtils.isEmpty(str)) {
            // setPackage restricts the intent to this application's package.
            Intent intent = new Intent(this, ImageShowActivity.class)
                    .setPackage("velriro.com.clh_hypostatic_store");
            intent.putExtra("imageurl", str);
            startActivity(intent);
        }
    }

    //弹出框上传头像
    private void ShowPickDialog() {
        // Either choice first builds a fresh file name from the current millisecond count plus
        // ".jpg", so every shot or crop writes a new file under the same folder.
        new AlertDialog.Builder(this)
                .setItems(pickOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 设置图片保存路径
                        imagePath = Environment
                                .getExternalStorageDirectory().getPath()
                                + "/qhb_image";
                        // 设置图片命名
                        imageName = System.currentTimeMillis() + ".jpg";
                        // 创建imagePath文件路径
                        File createPath = new File(imagePath);
                        // The writability check runs only right after the folder is created. A
                        // folder that already exists goes straight to the chosen option.
                        if (!createPath.exists()) {
                            createPath.mkdir();
                            if (!createPath.canWrite()) {
                                // 目录不可写
                                Toast.makeText(EmployeeAddActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置",
                                        Toast.LENGTH_SHORT).show();
                                // Returning here closes the choice without opening the gallery or
                                // the camera.
                                return;
                            }
                        }
                        switch (which) {
                            case 0:
                                try {
                                    // 打开系统相册
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            null);
                                    intent.setDataAndType(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            "image/*");
                                    // The gallery result comes back under CAMERA_WITH_DATA (10).
                                    // onActivityResult takes the picked image's Uri from the
                                    // result intent.
                                    startActivityForResult(intent, CAMERA_WITH_DATA);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(EmployeeAddActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                // 打开系统相机
                                try {
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes the full image to imagePath/imageName.
                                    // onActivityResult rebuilds that Uri from the same static
                                    // fields instead of reading the result intent.
                                    intent.putExtra(
                                            MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(imagePath, imageName)));
                                    startActivityForResult(intent,
                                            CAMERA_WITH_DATA_1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(EmployeeAddActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * activity回调方法
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results go on only when the result intent is non-null, camera results only on
        // RESULT_OK, and crop results only when the intent is non-null. Any other request code is
        // only passed to super.
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // 从相册返回的数据
                Log.i(tag, "onActivityResult " + "直接从相册获取");
                if (data != null) {
                    try {
                        // The picked image's Uri goes to the crop screen. A failure to start the
                        // crop shows a toast instead of crashing.
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(EmployeeAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_WITH_DATA_1:
                // 从相机返回的数据
                Log.i(tag, "onActivityResult " + "调用相机拍照");
                File temp;
                try {
                    // The path is rebuilt from the static fields that were set before the camera
                    // was launched.
                    temp = new File(imagePath + "/" + imageName);
                    Uri mUri = Uri.fromFile(temp);
                    // A cancelled shot gives a result code other than RESULT_OK, so nothing is
                    // cropped.
                    if (resultCode == RESULT_OK) {
                        doCropPhoto(mUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(EmployeeAddActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult " + "取得裁剪后的图片");
                // 取得裁剪后的图片
                if (data != null) {
                    // The crop was asked for return-data, so the cropped bitmap comes back in the
                    // intent's extras.
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将bitmap转换成file
     * @param path 必须加格式 .jpg
     */
    public boolean saveBitmap2file(Bitmap bmp, String path) {
        // Writes the bitmap as a JPEG at quality 100 to path and returns what compress reports. It
        // returns false when bmp is null or when anything throws. If the file cannot be opened,
        // the stream stays null, compress then throws inside the outer try, and the result is also
        // false.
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
     * Filled by the upload handler with the URL and id the server returned.
     */
    private static String shop_photo, shop_photo_http, id;

    /**
     * 保存裁剪后的图片并上传
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The "data" extra holds the cropped bitmap, 150 by 150 as requested in
            // startPhotoZoom. It is saved to the same imagePath/imageName the camera used, which
            // replaces that file.
            Bitmap photo = extras.getParcelable("data");
            String url = imagePath + "/" + imageName;
            Log.v(tag, "upload local image = " + url);
            // The upload starts only after the bitmap has been written, because the upload thread
            // reads the file from this path.
            if (saveBitmap2file(photo, url)) {
                try {
                    Log.d(tag, "Ready to upload");
                    uploadIconDialog(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EmployeeAddActivity.this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Both are created again on every call to uploadIconDialog. The upload thread and the handler
     * then use them.
     */
    public ProgressDialog progressDialog;
    public Handler handler;
    ResultBean resultBean;

    /**
     * 添加员工
     * @param remote
     * @param id
     */
    public void addShopPerson(RemoteServiceManager remote, String id) {
        // The map holds one entry, so the loop below sends exactly one request. The entry's key is
        // the service name, "addShopPerson", and callBackListener matches replies by that name.
        Map<String, Object> map = new HashMap<String, Object>();
        // The merchant's account id from the stored login record.
        addShopPersonIn.accountId = id;// 商家id
        addShopPersonIn.username = et_sales_user_name.getText().toString();//用户名    4-20
        addShopPersonIn.password = et_sales_password.getText().toString();//密码       6-16
        addShopPersonIn.name = et_sales_name.getText().toString();//姓名
        addShopPersonIn.idCard = et_sales_id_card.getText().toString();//身份证
        addShopPersonIn.phone = et_sales_phone_number.getText().toString();//手机号
        // Gives the string "0" for man and "1" for woman.
        addShopPersonIn.gender = sex.toString();//性别
        addShopPersonIn.address = et_sales_details_address.getText().toString();//地址
        addShopPersonIn.email = et_sales_emails.getText().toString();//邮箱
        addShopPersonIn.birthday = et_sales_birthday.getText().toString();//生日
        addShopPersonIn.jobs = et_sales_job.getText().toString();//职位

        Log.e(tag, "       Constant.ADDSHOPPERSON        " + addShopPersonIn.username);
        map.put("addShopPerson", addShopPersonIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String serviceName = entry.getKey();
            Object args = entry.getValue();
            try {
                // The reply comes back to callBackListener under the service name "addShopPerson".
                // An encoding failure is only logged, and the user sees nothing.
                remote.requestService(EmployeeAddActivity.this, serviceName, "1", args,
                        callBackListener);
            } catch (UnsupportedEncodingException e) {
                Log.d(tag, "UnsupportedEncodingException:" + serviceName);
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交验证
     * @return
     */
    private boolean isValidateSuccessInfo() {
        // The checks run in a fixed order, and only the first one that fails is reported, as a
        // toast. The method returns true only when every check passes.
        boolean flag = false;
        // Only lower length limits are tested for the username and password: a 3-character
        // username fails, and a 5-character password fails. The id card must be exactly 18
        // characters. The birthday may be at most 8 characters, so an 8-character entry passes and
        // a 10-character one fails. The photo check needs both photo and photoId, and only a
        // successful upload sets them.
        try {
            if (MTools.isEmptyOrNull(et_sales_user_name.getText().toString())) {
                //请填写用户名
                Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_job.getText().toString())) {
                //请填写职位
                Toast.makeText(this, "请填写职位", Toast.LENGTH_SHORT).show();
            } else if (!(4 <= et_sales_user_name.getText().toString().length())) {
                //填写用户名长度4-20
                Toast.makeText(this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_password.getText().toString())) {
                //请填写密码
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            } else if (!(6 <= et_sales_password.getText().toString().length())) {
                //密码长度
                Toast.makeText(this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_confirm_password.getText().toString())) {
                //请填写确认密码
                Toast.makeText(this, "请填写确认登录密码", Toast.LENGTH_SHORT).show();
            } else if (!(et_sales_password.getText().toString().equals(et_sales_confirm_password.getText().toString()))) {
                //两次输入密码不对应
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_name.getText().toString())) {
                //请填写姓名
                Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_id_card.getText().toString())) {
                //请填写身份证号
                Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
            } else if (!(et_sales_id_card.getText().toString().length() == 18)) {
                //控制身份证长度18位
                Toast.makeText(this, "请确认身份证号码长度为18位", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_phone_number.getText().toString())) {
                //请填写手机
                Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
            } else if (!MTools.isMobile(et_sales_phone_number.getText().toString())) {
                //请填写正确的手机号码
                Toast.makeText(this, "请填写正确手机号码", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_details_address.getText().toString())) {
                //请填写详细地址
                Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(addShopPersonIn.photo) || MTools.isEmptyOrNull(addShopPersonIn.photoId)) {
                //请上传头像
                Toast.makeText(this, "请上传头像", Toast.LENGTH_SHORT).show();
            } else if (!rb_sex_man.isChecked() && !rb_sex_woman.isChecked()) {
                //请选择性别
                Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            } else if (MTools.isEmptyOrNull(et_sales_birthday.getText().toString())) {
                //请填写出生日期
                Toast.makeText(this, "请填生日", Toast.LENGTH_SHORT).show();
            } else if (!(et_sales_birthday.getText().toString().length() <= 8)) {
                //日期长度
                Toast.makeText(this, "请正确填写生日格式", Toast.LENGTH_SHORT).show();
            } else {
                //正常填写后返回true
                flag = true;
            }
        } catch (Exception e) {
            // An exception from any check, such as one thrown by an MTools call, leaves flag false
            // and shows a general prompt.
            e.printStackTrace();
            Toast.makeText(this, "请确认员工信息", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * 上传头像
     * @param iconUrl
     * @throws Exception
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {
        //头像上传dialog
        try {
            // The maximum starts at 100, and the upload thread later resets it to the file size in
            // kilobytes. The dialog can be closed with the back key but not by touching outside
            // it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            //可取消
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            //设置进度条对话框的缓冲进度
            progressDialog.setSecondaryProgress(0);
            //是否处于不确定模型
            progressDialog.setIndeterminate(false);
            // The cancel button only closes the dialog. The upload thread keeps running, and later
            // handler messages still reach the dialog.
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            //设置点击进度对话框外的区域对话框不消失
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //上传处理头像
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 means failure, which closes the dialog and shows a toast. 1
                // means progress, with a numeric string in obj. 2 means success, with a ResultBean
                // in obj. The thread below sends 0 itself, and HttpPostTool.uploadFile receives
                // this handler.
                switch (msg.what) {
                    case 0:
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(EmployeeAddActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // A non-numeric obj throws while parsing. The exception is caught, and
                            // the progress stays where it was.
                            progressDialog
                                    .setProgress(Integer.parseInt(msg.obj
                                            .toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            //上传成功回调
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                // Both the URL and the file id are needed, because validation
                                // checks photo and photoId.
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();
                                // An empty URL leaves the dialog open and leaves the photo fields
                                // on the payload unchanged.
                                if (!MTools.isEmptyOrNull(shop_photo)) {
                                    progressDialog.dismiss();
                                    if (!shop_photo.contains("http://common.upload.example/api/fileManage/file/tempUpload")) {
                                        String photoHttpUrl = "http://common.upload.example/api/fileManage/file/tempUpload" + shop_photo;
                                    }
                                    //回传服务器的图片路径
                                    addShopPersonIn.photo = shop_photo;
                                    addShopPersonIn.photoId = id;
                                    if (tv_pic_look.getVisibility() == View.GONE) {
                                        tv_pic_look.setVisibility(View.VISIBLE);
                                    }
                                    Log.e("123456789", " shop_photo  " + shop_photo + "  id   " + id);
                                    Toast.makeText(EmployeeAddActivity.this,
                                            "上传成功", Toast.LENGTH_SHORT)
                                            .show();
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
        // The network upload runs off the main thread. Every result goes back to the main thread
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String httpUrl = "https://common.upload.example/api/fileManage/file/tempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        HttpPostTool util = new HttpPostTool(httpUrl);
                        // The upload is sent as a form with the text field fileType set to "1" and
                        // the image under the field name "file".
                        util.addTextParameter("fileType", "1");
                        util.addFileParameter("file", new File(iconUrl));
                        try {
                            // File size in kilobytes, rounded. For example, 153,600 bytes / 1024.0
                            // = 150.0, which rounds to 150, so the progress bar's maximum becomes
                            // 150.
                            int fileSize = (int) Math
                                    .round(new File(iconUrl).length() / 1024.0);
                            progressDialog.setMax(fileSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Progress and the final result arrive at the handler as the message codes
                        // described above.
                        util.uploadFile(handler);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    // Any exception during setup or upload sends code 0, which closes the dialog
                    // and shows the failure toast.
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The crop result returns with PHOTO_PICKED_WITH_DATA (18) and is handed to setPicToView.
     */
    protected void doCropPhoto(Uri uri) {
        Intent intent = startPhotoZoom(uri);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    public Intent startPhotoZoom(Uri uri) {
        // Asks the crop activity for a 150 by 150 output. With return-data set to true, the output
        // comes back as a bitmap in the result's extras rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered and bound, before super.onDestroy runs.
        if (remote != null) {
            remote.unRegisterRequestReceiver(EmployeeAddActivity.this);
            remote.unBindService(EmployeeAddActivity.this);
        }
        super.onDestroy();
    }

    /**
     * 请求回调处理
     */
    public CallBackListener callBackListener = new CallBackListener() {

        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            // For queryArea, retStatus "1" fills the area list and hides the loading view. "2" is
            // passed to MTools.retStatus. Any other value shows retMsg. Both non-success cases
            // close the popup.
            if ("queryArea".equals(service_name)) {
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if (qo != null) {
                    if ("1".equals(qo.retStatus)) {
                        list = qo.areaInfos;
                        // A null or empty list leaves the current adapter as it was, but the
                        // loading view is hidden either way.
                        if (list != null && list.size() > 0) {
                            popItemAdapter = new MyAdapter(EmployeeAddActivity.this, list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    } else if ("2".equals(qo.retStatus)) {
                        MTools.retStatus(gson, qo.retMsg, EmployeeAddActivity.this);
                        popupWindow.dismiss();
                    } else {
                        Toast.makeText(EmployeeAddActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
            } else if ("addShopPerson".equals(service_name)) {
                // For addShopPerson, retStatus "1" shows a success toast and closes the activity.
                // "2" is passed to MTools.retStatus. Any other value shows the server's message.
                // If parsing gives null, nothing is shown.
                AddShopPersonOut addShopPersonOut = gson.fromJson(message, AddShopPersonOut.class);
                if (addShopPersonOut != null) {
                    if ("1".equals(addShopPersonOut.retStatus)) {
                        //回调
                        Toast.makeText(EmployeeAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if ("2".equals(addShopPersonOut.retStatus)) {
                        MTools.retStatus(gson, addShopPersonOut.retMsg, EmployeeAddActivity.this);
                    } else {
                        Toast.makeText(EmployeeAddActivity.this, addShopPersonOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Runs after handling, for every service name, including names not matched above.
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failed request is only logged, and no message reaches the user.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    /**
     * Hidden in the queryArea success branch once the area reply has been handled.
     */
    private View popLoadingView;//查询区域加载框
    /**
     * Set from a successful queryArea reply and passed to MyAdapter. The adapter keeps its own
     * reference to the list.
     */
    private List<QueryAreaOut.AreaInfo> list;

    //自定义内容适配器
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<QueryAreaOut.AreaInfo> list;
        private LayoutInflater Inflater;

        MyAdapter(Context context, List<QueryAreaOut.AreaInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // The row count is the list size. The reply handler builds this adapter only with a
            // non-null, non-empty list.
            return this.list.size();
        }

        @Override
        public QueryAreaOut.AreaInfo getItem(int item) {
            return this.list.get(item);
        }

        @Override
        public long getItemId(int id) {
            // Each row's position is used as its id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates pop_item and looks up tv1 once. A recycled row takes the holder
            // back from its tag, which setTag stores after every bind.
            if (convertView == null) {
                //新建Item
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView) convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the area name for this position.
            holder.text_item.setText(list.get(position).name);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView text_item;
        }
    }

    /**
     * The popup and its list are the ones the queryArea reply handler fills and closes.
     */
    private ListView popListView;// 查询区域弹出窗体
    private PopupWindow popupWindow;//popView
    MyAdapter popItemAdapter;// 查询区域弹出窗体适配器
}
