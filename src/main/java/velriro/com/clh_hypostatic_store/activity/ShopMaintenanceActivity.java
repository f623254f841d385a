/*
 * Lets a logged-in shop account load, edit and save its shop showcase: up to five images, an
 * introduction text and a ratio value sent as jifen. onCreate asks the remote service manager for
 * the stored record. The shared callback then fills both the screen and
 * updateMemberCompanyImageIn, the one request object that uploads and Save keep changing. Tapping
 * an image slot opens a gallery/camera chooser; the picture goes through the system crop action,
 * is written to external storage and uploaded on a worker thread, whose Handler messages drive a
 * progress dialog and store the returned URL in the slot held by flag. Save sends the accumulated
 * request and a success reply closes the screen.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.LoginOut;
import com.dorbebex.shopex.app.dto.shop.SelectMemberCompanyImageIn;
import com.dorbebex.shopex.app.dto.shop.SelectMemberCompanyImageOut;
import com.dorbebex.shopex.app.dto.shop.UpdateMemberCompanyImageIn;
import com.dorbebex.shopex.app.dto.shop.UpdateMemberCompanyImageOut;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class ShopMaintenanceActivity extends BaseFlingRightActivity {
    public static final String tag = ShopMaintenanceActivity.class.getSimpleName();

    RemoteServiceManager remote;
    LoginOut loginOut;
    /**
     * Stays null when no login is stored; then no load request is made and names built from it
     * would contain "null".
     */
    String accountId;
    /**
     * Last successful load reply; updateMemberCompanyImage checks its content to decide whether
     * typed text may be sent.
     */
    SelectMemberCompanyImageOut selectMemberCompanyImageOut;
    private ImageView iv_add_pic1, iv_add_pic2, iv_add_pic3, iv_add_pic4, iv_add_pic5;
    private TextView tv_add_pic1, tv_add_pic2, tv_add_pic3, tv_add_pic4, tv_add_pic5, tv_proportion, tv;
    private EditText et_introduction;
    private Button bt_save;
    private Gson gson;
    /**
     * Ratio index "1" to "5" sent as jifen; starts at "1", is replaced by a non-null jifen from
     * the load reply, and by position + 1 when a popup row is tapped.
     */
    private String proportion = "1";
    /**
     * Built up across the whole screen's life: the load reply, each finished upload and Save all
     * write into it. A non-empty oneImageUrl unlocks both Save and slot two.
     */
    private UpdateMemberCompanyImageIn updateMemberCompanyImageIn = new UpdateMemberCompanyImageIn();
    private PopupWindow popupWindow;
    private View popLoadingView;
    private ListView popListView;
    MyAdapter3 popItemAdapter;

    /**
     * Both remote services reply through this one listener, told apart by service_name; the token
     * argument is not read.
     */
    public CallBackListener callBackListener = new CallBackListener() {
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if ("selectMemberCompanyImage".equals(service_name)) {
                // A reply that parses to null is dropped without any message.
                selectMemberCompanyImageOut = gson.fromJson(message, SelectMemberCompanyImageOut.class);
                if (selectMemberCompanyImageOut != null) {
                    // retStatus "1" applies the data, "2" hands retMsg to MTools.retStatus, any
                    // other value shows retMsg as a toast.
                    if ("1".equals(selectMemberCompanyImageOut.retStatus)) {
                        // auditView "0" shows the status text and hides Save, so nothing can be
                        // resubmitted while it is pending; "2" shows the reason from shibai and
                        // keeps Save; any other value hides the status text.
                        if ("0".equals(selectMemberCompanyImageOut.auditView)) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("审核中······");
                            bt_save.setVisibility(View.GONE);
                        } else if ("2".equals(selectMemberCompanyImageOut.auditView)) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("审核失败:  " + selectMemberCompanyImageOut.shibai);
                            bt_save.setVisibility(View.VISIBLE);
                        } else {
                            tv.setVisibility(View.GONE);
                            bt_save.setVisibility(View.VISIBLE);
                        }
                        // Each slot with a stored URL is copied into the request with the name
                        // accountId + slot digit + ".PNG", so account "1024" in slot 3 gets
                        // "10243.PNG", and its view link is shown. An empty slot only hides the
                        // link and leaves the request field as it was.
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.oneImageUrl)) {
                            updateMemberCompanyImageIn.oneImageUrl = selectMemberCompanyImageOut.oneImageUrl;
                            updateMemberCompanyImageIn.oneImageName = accountId + "1" + ".PNG";
                            tv_add_pic1.setVisibility(View.VISIBLE);
                        } else {
                            tv_add_pic1.setVisibility(View.GONE);
                        }
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.twoImageUrl)) {
                            updateMemberCompanyImageIn.twoImageUrl = selectMemberCompanyImageOut.twoImageUrl;
                            updateMemberCompanyImageIn.twoImageName = accountId + "2" + ".PNG";
                            tv_add_pic2.setVisibility(View.VISIBLE);
                        } else {
                            tv_add_pic2.setVisibility(View.GONE);
                        }
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.threeImageUrl)) {
                            updateMemberCompanyImageIn.threeImageUrl = selectMemberCompanyImageOut.threeImageUrl;
                            updateMemberCompanyImageIn.threeImageName = accountId + "3" + ".PNG";
                            tv_add_pic3.setVisibility(View.VISIBLE);
                        } else {
                            tv_add_pic3.setVisibility(View.GONE);
                        }
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.fourImageUrl)) {
                            updateMemberCompanyImageIn.fourImageUrl = selectMemberCompanyImageOut.fourImageUrl;
                            updateMemberCompanyImageIn.fourImageName = accountId + "4" + ".PNG";
                            tv_add_pic4.setVisibility(View.VISIBLE);
                        } else {
                            tv_add_pic4.setVisibility(View.GONE);
                        }
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.fiveImageUrl)) {
                            updateMemberCompanyImageIn.fiveImageUrl = selectMemberCompanyImageOut.fiveImageUrl;
                            updateMemberCompanyImageIn.fiveImageName = accountId + "5" + ".PNG";
                            tv_add_pic5.setVisibility(View.VISIBLE);
                        } else {
                            tv_add_pic5.setVisibility(View.GONE);
                        }
                        // When stored text exists it is kept in the request, and the box is
                        // disabled with placeholder text; because updateMemberCompanyImage prefers
                        // the stored content, the placeholder is never sent.
                        if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.content)) {
                            updateMemberCompanyImageIn.content = selectMemberCompanyImageOut.content;
                            et_introduction.setText("请去网站查看店铺介绍");
                            et_introduction.setEnabled(false);
                        } else {
                            et_introduction.setEnabled(true);
                        }
                        // jifen is copied even when null, but proportion only changes for a
                        // non-null value, so the default "1" or an earlier popup pick survives.
                        updateMemberCompanyImageIn.jifen = selectMemberCompanyImageOut.jifen;
                        if (selectMemberCompanyImageOut.jifen != null) {
                            proportion = selectMemberCompanyImageOut.jifen;
                        }

                        // Only "1" to "5" update the label; any other jifen leaves the label
                        // unchanged while proportion still holds that value.
                        if ("1".equals(selectMemberCompanyImageOut.jifen)) {
                            tv_proportion.setText("1:1");
                        } else if ("2".equals(selectMemberCompanyImageOut.jifen)) {
                            tv_proportion.setText("1:2");
                        } else if ("3".equals(selectMemberCompanyImageOut.jifen)) {
                            tv_proportion.setText("1:3");
                        } else if ("4".equals(selectMemberCompanyImageOut.jifen)) {
                            tv_proportion.setText("1:4");
                        } else if ("5".equals(selectMemberCompanyImageOut.jifen)) {
                            tv_proportion.setText("1:5");
                        }
                    } else if ("2".equals(selectMemberCompanyImageOut.retStatus)) {
                        MTools.retStatus(gson, selectMemberCompanyImageOut.retMsg, ShopMaintenanceActivity.this);
                    } else {
                        Toast.makeText(ShopMaintenanceActivity.this, selectMemberCompanyImageOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            if ("updateMemberCompanyImage".equals(service_name)) {
                // Save is re-enabled on any update reply, and in onRequestFailed when none comes.
                bt_save.setEnabled(true);
                UpdateMemberCompanyImageOut updateMemberCompanyImageOut = gson.fromJson(message, UpdateMemberCompanyImageOut.class);
                if (updateMemberCompanyImageOut != null) {
                    // Success closes the screen; any other status leaves it open with Save enabled
                    // again for another try.
                    if ("1".equals(updateMemberCompanyImageOut.retStatus)) {
                        finish();
                        Toast.makeText(ShopMaintenanceActivity.this, updateMemberCompanyImageOut.retMsg, Toast.LENGTH_LONG).show();
                    } else if ("2".equals(updateMemberCompanyImageOut.retStatus)) {
                        MTools.retStatus(gson, updateMemberCompanyImageOut.retMsg, ShopMaintenanceActivity.this);
                    } else {
                        Toast.makeText(ShopMaintenanceActivity.this, updateMemberCompanyImageOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.d(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(String service_name, String token, String resultMessage) {
            // A failed load only logs, so Save stays hidden: bindView hides it and only a
            // successful load reply shows it.
            if ("updateMemberCompanyImage".equals(service_name)) {
                bt_save.setEnabled(true);
            }
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_maintenance_activity);
        // The receiver is registered and the service bound before the first request; onDestroy
        // undoes both.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        bindView();
        // Any exception here, for example a null accountId, is only printed; the screen then stays
        // without data and Save stays hidden.
        try {
            if (Tools.GetLoginOut() != null) {
                loginOut = Tools.GetLoginOut();
                accountId = loginOut.accountId.toString();
                Log.e(tag, "-----------------------   accountId    =    " + accountId);
                // The reply arrives later in callBackListener.onRequestSuccess under the name
                // "selectMemberCompanyImage".
                selectMemberCompanyImage(remote, accountId); // 获取图片
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are attached after the try, so the slots work even if loading failed.
        bindListener();
    }

    private void bindView() {
        iv_add_pic1 = (ImageView) findViewById(R.id.iv_add_pic1);
        iv_add_pic2 = (ImageView) findViewById(R.id.iv_add_pic2);
        iv_add_pic3 = (ImageView) findViewById(R.id.iv_add_pic3);
        iv_add_pic4 = (ImageView) findViewById(R.id.iv_add_pic4);
        iv_add_pic5 = (ImageView) findViewById(R.id.iv_add_pic5);

        tv_add_pic1 = (TextView) findViewById(R.id.tv_add_pic1);
        tv_add_pic2 = (TextView) findViewById(R.id.tv_add_pic2);
        tv_add_pic3 = (TextView) findViewById(R.id.tv_add_pic3);
        tv_add_pic4 = (TextView) findViewById(R.id.tv_add_pic4);
        tv_add_pic5 = (TextView) findViewById(R.id.tv_add_pic5);

        tv_proportion = (TextView) findViewById(R.id.tv_proportion);
        tv = (TextView) findViewById(R.id.tv);
        // Status text and Save start hidden; only a successful load reply sets their visibility.
        tv.setVisibility(View.GONE);

        et_introduction = (EditText) findViewById(R.id.et_introduction);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_save.setVisibility(View.GONE);
    }

    private void bindListener() {
        // Slot one is always open; flag records which slot the next upload result belongs to.
        iv_add_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                ShowPickDialog();
            }
        });
        // Slots must be filled in order: slot n opens only when slot n-1 has a URL, so slot 3
        // needs twoImageUrl.
        iv_add_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.oneImageUrl)) {
                    flag = 2;
                    ShowPickDialog();
                } else {
                    toastShort("请先上传图片一");
                }
            }
        });
        iv_add_pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.twoImageUrl)) {
                    flag = 3;
                    ShowPickDialog();
                } else {
                    toastShort("请先上传图片二");
                }
            }
        });
        iv_add_pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.threeImageUrl)) {
                    flag = 4;
                    ShowPickDialog();
                } else {
                    toastShort("请先上传图片三");
                }
            }
        });
        iv_add_pic5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.fourImageUrl)) {
                    flag = 5;
                    ShowPickDialog();
                } else {
                    toastShort("请先上传图片四");
                }
            }
        });

        // Each link opens the slot's current URL, whether it came from the load reply or a fresh
        // upload.
        tv_add_pic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.oneImageUrl)) {
                    jump2Image(updateMemberCompanyImageIn.oneImageUrl);
                }
            }
        });
        tv_add_pic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.twoImageUrl)) {
                    jump2Image(updateMemberCompanyImageIn.twoImageUrl);
                }
            }
        });
        tv_add_pic3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.threeImageUrl)) {
                    jump2Image(updateMemberCompanyImageIn.threeImageUrl);
                }
            }
        });
        tv_add_pic4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.fourImageUrl)) {
                    jump2Image(updateMemberCompanyImageIn.fourImageUrl);
                }
            }
        });
        tv_add_pic5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.fiveImageUrl)) {
                    jump2Image(updateMemberCompanyImageIn.fiveImageUrl);
                }
            }
        });

        tv_proportion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(tv_proportion);
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs at least slot one. It is disabled until the update reply or failure
                // re-enables it, so one tap sends one request.
                if (!MTools.isEmptyOrNull(updateMemberCompanyImageIn.oneImageUrl)) {
                    bt_save.setEnabled(false);
                    updateMemberCompanyImage(remote, accountId);
                } else {
                    toastShort("至少上传一张图片");
                }
            }
        });
    }

    /**
     * Starts ImageShowActivity explicitly within this app's package, passing the URL as the
     * "imageurl" extra; empty URLs start nothing.
     */
    private void jump2Image(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, ImageShowActivity.class).setPackage("velriro.com.clh_hypostatic_store");
            intent.putExtra("imageurl", url);
            startActivity(intent);
        }
    }

    /**
     * Builds a new popup each time, as wide as the label and dropping below it; outside touches
     * and focus are turned on for it.
     */
    private void showPopupWindow(TextView tv_proportion) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, tv_proportion.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            // 隐藏加载布局
            popLoadingView.setVisibility(View.GONE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(tv_proportion);

            // Row order defines the value: tapping "1:3" at position 2 sets proportion to "3", the
            // same value the load reply maps back to "1:3".
            List<String> list = new ArrayList<>();
            list.add("1:1");
            list.add("1:2");
            list.add("1:3");
            list.add("1:4");
            list.add("1:5");
            // 为listView设置适配器
            popItemAdapter = new MyAdapter3(this, list);
            popListView.setAdapter(popItemAdapter);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // The label shows the picked text right away; the server sees it only when
                        // Save sends proportion.
                        tv_proportion.setText(popItemAdapter.getItem(position));
                        int pos = position + 1;
                        proportion = String.valueOf(pos);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the ratio rows: one text per row, and getItemId returns the position itself.
     */
    class MyAdapter3 extends BaseAdapter {

        private Context context;
        private List<String> list;
        private LayoutInflater Inflater;

        MyAdapter3(Context context, List<String> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // New rows get a holder for their text view; recycled rows read it back from the tag,
            // set again below on both paths.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                viewHolder = new ViewHolder();
                viewHolder.text_item = (TextView) convertView.findViewById(R.id.tv1);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text_item.setText(list.get(i));
            convertView.setTag(viewHolder);
            return convertView;
        }

        class ViewHolder {
            private TextView text_item;
        }

    }

    /**
     * Wraps the request in a one-entry map whose key is the service name; the callback matches
     * that same name. An encoding error is only logged, and with no reply Save stays hidden.
     */
    public void selectMemberCompanyImage(RemoteServiceManager remote, String accountId) {
        Map<String, Object> map = new HashMap<>();
        SelectMemberCompanyImageIn selectMemberCompanyImageIn = new SelectMemberCompanyImageIn();
        selectMemberCompanyImageIn.userId = accountId;
        Log.e(tag, "selectMemberCompanyImage" + gson.toJson(selectMemberCompanyImageIn));
        map.put("selectMemberCompanyImage", selectMemberCompanyImageIn);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Object parameters = e.getValue();
            try {
                remote.requestService(this, key, "1", parameters, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    public void updateMemberCompanyImage(RemoteServiceManager remote, String accountId) {
        Map<String, Object> map = new HashMap<>();
        // Mutates the shared request in place, so fields from the load reply and from uploads go
        // out together, and empty slots go out as they are.
        updateMemberCompanyImageIn.userId = accountId;
        // jifen is sent as proportion: "1", the value loaded from the server, or the one picked in
        // the ratio popup.
        updateMemberCompanyImageIn.jifen = proportion;
        // Content order: stored server text first, then the trimmed typed text. Blank typed text
        // leaves content as it was.
        if (selectMemberCompanyImageOut != null) {
            if (!MTools.isEmptyOrNull(selectMemberCompanyImageOut.content)) {
                updateMemberCompanyImageIn.content = selectMemberCompanyImageOut.content;
            } else if(!MTools.isEmptyOrNull(et_introduction.getText().toString().trim())){
                updateMemberCompanyImageIn.content = et_introduction.getText().toString().trim();
            }
        } else {
            if(!MTools.isEmptyOrNull(et_introduction.getText().toString().trim())) {
                updateMemberCompanyImageIn.content = et_introduction.getText().toString().trim();
            }
        }
        Log.e(tag, "updateMemberCompanyImage" + gson.toJson(updateMemberCompanyImageIn));
        map.put("updateMemberCompanyImage", updateMemberCompanyImageIn);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            Object parameters = e.getValue();
            try {
                remote.requestService(this, key, "1", parameters, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Request codes: 20 for the gallery pick, 21 for the camera shot, 101 for the crop result;
     * onActivityResult branches on them.
     */
    private static final int CAMERA_WITH_DATA_0 = 20;
    private static final int CAMERA_WITH_DATA_1 = 21;
    private static final int PHOTO_PICKED_WITH_DATA = 101; // 裁剪后返回
    /**
     * Set each time a chooser item is picked; the camera result and the saved crop both rebuild
     * the file path from these two, so they must not change in between.
     */
    private static String imagePath;
    private static String imageName;
    private String[] pickOptions = {"手机相册中选择", "拍照"};
    /**
     * Stays 0 until a slot is tapped; the upload handler ignores values outside 1 to 5.
     */
    private int flag = 0; // 标记，方便获取返回后选择的标签， 在上传到服务器时候有用
    private ResultBean resultBean;
    /**
     * Last upload's file URL and id, written by the handler; being static, they are shared by all
     * instances.
     */
    private static String shop_photo;
    private static String shop_photo_http;
    private static String id;
    private ProgressDialog progressDialog;
    private Handler handler;

    /**
     * Item 0 opens the gallery and item 1 the camera, in the order of pickOptions.
     */
    private void ShowPickDialog() {
        new AlertDialog.Builder(this).setItems(pickOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every pick gets a new file name from the current time in milliseconds plus
                // ".jpg", inside a folder on external storage.
                imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + "qhb_image";
                imageName = System.currentTimeMillis() + ".jpg";
                File createPath = new File(imagePath);
                // Only the last folder is created. Writability is checked only when the folder was
                // just made, and a failure returns without opening any picker.
                if (!createPath.exists()) {
                    createPath.mkdir();
                    if (!createPath.canWrite()) {
                        Toast.makeText(ShopMaintenanceActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                switch (which) {
                    case 0:
                        try {
                            Intent intentPick = new Intent(Intent.ACTION_PICK, null);
                            intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intentPick, CAMERA_WITH_DATA_0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShopMaintenanceActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        try {
                            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes the full photo to this file instead of returning
                            // it in the result.
                            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
                            startActivityForResult(takePhotoIntent, CAMERA_WITH_DATA_1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ShopMaintenanceActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAMERA_WITH_DATA_0:
                Log.i(tag, "onActivityResult " + "直接从相册获取");
                // A gallery result with no data starts no crop.
                if (data != null) {
                    try {
                        doCropPhoto(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShopMaintenanceActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_WITH_DATA_1:
                Log.i(tag, "onActivityResult " + "调用相机拍照");
                try {
                    // No data Intent is read here because the photo went to EXTRA_OUTPUT. A
                    // cancelled capture wrote nothing there, so it starts no crop.
                    File temp = new File(imagePath + "/" + imageName);
                    if (resultCode == RESULT_OK) {
                        doCropPhoto(Uri.fromFile(temp));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ShopMaintenanceActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult " + "取得裁剪后的图片");
                // A crop result with no data is ignored, so nothing is saved or uploaded.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and returns what compress reports; a null bitmap or
     * any exception gives false.
     */
    public boolean saveBitmap2file(Bitmap bmp, String filename) {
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

    /**
     * Reads the cropped bitmap from the "data" extra, which startPhotoZoom asks for with
     * return-data. It writes it to imagePath/imageName, replacing the camera original on camera
     * picks, and uploads only when the save worked.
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
                Toast.makeText(ShopMaintenanceActivity.this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the progress dialog, then creates the handler, then starts the upload thread, so the
     * handler exists before the thread can post to it.
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {
        try {
            progressDialog = new ProgressDialog(this);
            // 设置进度条风格为水平条形
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            //设置进度条现阶段进度
            progressDialog.setProgress(0);
            // 设置进度条的最大值
            progressDialog.setMax(100);
            //设置第二进度条值
            progressDialog.setSecondaryProgress(0);
            // 显示确定的进度
            progressDialog.setIndeterminate(false);
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();  // 显示对话框
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Messages from the upload: 0 means failure and closes the dialog; 1 carries a progress
        // value in obj that must parse as an int; 2 carries a ResultBean whose file URL fills the
        // current slot; without a URL it closes the dialog as a failure.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(ShopMaintenanceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // 设置进度条的进度,这个是线程成功发过来的
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            // Expects a ResultBean in obj; a null one leaves the dialog open.
                            resultBean = (ResultBean) msg.obj;
                            if (resultBean != null) {
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();
                                if (!MTools.isEmptyOrNull(shop_photo)) {
                                    progressDialog.dismiss();
                                    String photoUrl = shop_photo;
                                    if (!photoUrl.contains("http://common.shop.example/api/fileManage/file/shopTempUpload")) {
                                        String fullUrl = "http://common.shop.example/api/fileManage/file/shopTempUpload" + photoUrl;
                                    }
                                    Log.e(tag, " shop_photo   =  " + shop_photo + "     id    =   " + id);
                                    // flag chooses the slot; names follow the same accountId +
                                    // digit + ".PNG" pattern as the load reply, so the request
                                    // looks the same whichever way a slot was filled.
                                    switch (flag) {
                                        case 1:
                                            updateMemberCompanyImageIn.oneImageUrl = shop_photo;
                                            updateMemberCompanyImageIn.oneImageName = accountId + "1" + ".PNG";
                                            if(tv_add_pic1.getVisibility() == View.GONE){
                                                tv_add_pic1.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 2:
                                            updateMemberCompanyImageIn.twoImageUrl = shop_photo;
                                            updateMemberCompanyImageIn.twoImageName = accountId + "2" + ".PNG";
                                            if(tv_add_pic2.getVisibility() == View.GONE){
                                                tv_add_pic2.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 3:
                                            updateMemberCompanyImageIn.threeImageUrl = shop_photo;
                                            updateMemberCompanyImageIn.threeImageName = accountId + "3" + ".PNG";
                                            if(tv_add_pic3.getVisibility() == View.GONE){
                                                tv_add_pic3.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 4:
                                            updateMemberCompanyImageIn.fourImageUrl = shop_photo;
                                            updateMemberCompanyImageIn.fourImageName = accountId + "4" + ".PNG";
                                            if(tv_add_pic4.getVisibility() == View.GONE){
                                                tv_add_pic4.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        case 5:
                                            updateMemberCompanyImageIn.fiveImageUrl = shop_photo;
                                            updateMemberCompanyImageIn.fiveImageName = accountId + "5" + ".PNG";
                                            if(tv_add_pic5.getVisibility() == View.GONE){
                                                tv_add_pic5.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                    }
                                    Toast.makeText(ShopMaintenanceActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(ShopMaintenanceActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        // The network work runs off the UI thread; any exception in it posts message 0, which
        // closes the dialog as a failure.
        new Thread(new Runnable() {
            public void run() {
                try {
                    //上传到文件服务器
                    String httpUrl = "http://common.shop.example/api/fileManage/file/shopTempUpload";
                    Log.v(tag, "upload httpUrl = " + httpUrl);
                    if (!TextUtils.isEmpty(httpUrl)) {
                        HttpPostTool util = new HttpPostTool(httpUrl);
                        // Sends a text field fileType "1" and a file part named "file" holding the
                        // saved image.
                        util.addTextParameter("fileType", "1");
                        util.addFileParameter("file", new File(iconUrl));
                        //传递文件总大小用于计算上传进度
                        try {
                            // The bar's maximum becomes the file size in KiB, rounded: a
                            // 250000-byte file gives 244.14, so 244.
                            progressDialog.setMax((int) Math.round(new File(iconUrl).length() / 1024.0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the handler so upload progress and results can be posted back to
                        // it.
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
     * The cropped image returns through onActivityResult under PHOTO_PICKED_WITH_DATA.
     */
    protected void doCropPhoto(Uri uri) {
        Intent intent = startPhotoZoom(uri);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Asks the system crop action for a 480 by 260 output returned inline as the "data" extra,
     * which setPicToView reads.
     */
    public Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); //在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("outputX", 480); //裁剪区的宽
        intent.putExtra("outputY", 260); //裁剪区的高
        intent.putExtra("return-data", true); //是否返回数据
        return intent;
    }

    @Override
    protected void onDestroy() {
        // remote is set in onCreate; the check guards against it being null.
        if (remote != null) {
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }

}
