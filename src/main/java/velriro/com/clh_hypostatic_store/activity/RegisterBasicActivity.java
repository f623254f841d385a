/*
 * Collects a shop owner's registration details, checks them, and sends either a new registration
 * or a resubmission of an earlier refused one through RemoteServiceManager. The province, city and
 * district pickers and the two-level category pickers each ask the remote service for their
 * options and show them in a drop-down popup. The shared callBackListener routes each reply by
 * service name, fills the popup's list, and the item click stores the chosen id. The
 * ShopRegisterIn held in ri is filled step by step by the checkbox listeners and by the next
 * button. When the intent carries the "Registration_failed" flag with earlier data, onCreate
 * prefills and locks parts of the form. A separate image flow picks or takes a photo, crops it,
 * saves it as JPEG and uploads it on a background thread, reporting progress to a main-thread
 * Handler.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.account.RegisterOut;
import com.dorbebex.shopex.app.dto.common.QueryAreaIn;
import com.dorbebex.shopex.app.dto.common.QueryAreaOut;
import com.dorbebex.shopex.app.dto.common.QueryScopeIn;
import com.dorbebex.shopex.app.dto.common.QueryScopeOut;
import com.dorbebex.shopex.app.dto.shop.QueryNotAuditShopRegisterInfoOut;
import com.dorbebex.shopex.app.dto.shop.ShopRegisterIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoIn;
import com.dorbebex.shopex.app.dto.shop.ShopResubmitRegisterInfoOut;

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

/**
 * Form state lives in fields so that view listeners, popup item clicks and remote callbacks, which
 * all run at different times, can share it. The remote receiver registered in onCreate is released
 * in onDestroy.
 */
public class RegisterBasicActivity extends BaseFlingRightActivity {
    public static final String tag = RegisterBasicActivity.class.getSimpleName();
    /**
     * Singleton obtained in onCreate. The request methods take it as a parameter, but every caller
     * in this class passes this field.
     */
    RemoteServiceManager remote;
    private EditText et_basic_name,et_basic_password,et_basic_confirm_password,et_basic_email,et_basic_contact,et_basic_phone,et_details_address,et_basic_contact_phone,et_recommend_shop_telephone;
    private CheckBox cb_enterprise_type,cb_master;
    private LinearLayout ll_enterprise_type,ll_master,ll_phone,ll_telephone;
    private TextView tv_agent_province,tv_agent_city,tv_agent_origion,tv_shop_scope1,tv_shop_scope2,tv_shop_kind;
    private Button bt_next;
    /**
     * Created once in onCreate with enterpriseType and isMaster set to "0", matching the unchecked
     * boxes. Checkbox listeners update it as the user toggles. The next button copies the text
     * fields into it just before sending.
     */
    ShopRegisterIn ri;
    private Gson gson;
    /**
     * A null id means that level has not been chosen yet. isValidateLoginInfo refuses to submit
     * unless all five are set. Reopening a higher-level picker clears the ids below it, because
     * they belong to the old parent.
     */
    private Long provinceId=null,cityId=null,areaId=null,scopeId1=null,scopeId2=null;
    /**
     * These three always point at the most recently opened popup. Each show method replaces them,
     * and the area and scope replies write into whichever list view is current.
     */
    private PopupWindow popupWindow;
    private ListView popListView;
    private View popLoadingView;
    private Handler handler;
    /**
     * Latest non-error area list from a queryArea reply. The adapter built from it is what the
     * area item click reads.
     */
    private List<QueryAreaOut.AreaInfo> list;
    /**
     * Latest category list from a queryScope reply.
     */
    private List<QueryScopeOut.ScopeInfo> listScopeInfo;
    /**
     * Rebuilt on each non-empty reply (or, for the third, each time the shop-kind popup opens).
     * The item-click handlers look up the picked entry through these.
     */
    MyAdapter popItemAdapter;
    MyAdapter2 popItemAdapter2;
    MyAdapter3 popItemAdapter3;
    /**
     * Static, so these values are shared by every instance of the activity and outlive any one of
     * them. imagePath and imageName are set by the pick dialog and read again in onActivityResult
     * and setPicToView. shop_photo and id receive the upload result.
     */
    private static   String id,shop_photo,shop_photo_http,imagePath,imageName;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. 20 is a
     * gallery pick, 21 is a camera shot, 101 is the crop that follows either.
     */
    private static final int CAMERA_WITH_DATA_0 = 20;
    private static final int CAMERA_WITH_DATA_1 = 21;
    private static final int PHOTO_PICKED_WITH_DATA = 101;
    private ProgressDialog progressDialog;
    private ResultBean resultBean;
    private RadioGroup rg_phone;
    private RadioButton rb_phone,rb_telephone;
    private String pFlag = "0";//0:为手机，1：为座机
    private String phoneNumber = null;//将联系人电话或者推荐店电话放在这里
    /**
     * Read from the intent in onCreate. The value "Registration_failed" makes the next button send
     * a resubmission instead of a new registration. Any other value, including null when the extra
     * is absent, takes the new-registration path.
     */
    private String registration_flag = "";
    /**
     * Earlier submission decoded from the intent. It supplies the prefilled values, and its
     * accountId is used by getShopResubmitRegisterInfoIn.
     */
    private QueryNotAuditShopRegisterInfoOut queryNotAuditShopRegisterInfoOut = null;
    /**
     * The first view is an included layout. The company name field, the next button and the
     * agreement link are looked up inside it rather than on the whole activity.
     */
    private View register_qualification_information_activity,reg_loading_view,tv_agreement;
    /**
     * Index order matters: ShowPickDialog treats index 0 as the gallery and index 1 as the camera.
     */
    private String[] pickItems = { "手机相册中选择", "拍照"};
    private EditText et_qualification_company_name;
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set, so the screen shows only its own
        // content.
        getSupportActionBar().hide();
        setContentView(R.layout.register_basic_information_activity);
        // The receiver is registered and the service bound before any picker can send a request.
        remote = RemoteServiceManager.getInstance();
        remote.registerRequestReceiver(this);
        remote.bindService(this);
        gson = new Gson();
        // Defaults match the initial unchecked state of the two checkboxes, so a user who never
        // touches them submits "0" for both.
        ri = new ShopRegisterIn();
        ri.enterpriseType="0";
        ri.isMaster="0";
        // Views must be found before listeners are attached to them. Both must happen before the
        // prefill, so that the setChecked calls below already reach the change listeners.
        bindView();
        bindListener();
        try{
            // getStringExtra returns null when the extra is missing, and Gson returns null for
            // null input. A first-time registration therefore skips the prefill block.
            registration_flag = getIntent().getStringExtra("flag");
            String data = getIntent().getStringExtra("QueryNotAuditShopRegisterInfoOut");
            queryNotAuditShopRegisterInfoOut  = gson.fromJson(data,QueryNotAuditShopRegisterInfoOut.class);
            if("Registration_failed".equals(registration_flag)&&queryNotAuditShopRegisterInfoOut!=null){
                et_basic_name.setText(queryNotAuditShopRegisterInfoOut.username);
                et_basic_name.setEnabled(false);
                et_basic_name.setFocusable(false);
                // Both password fields get the same 13-character text, so the 6–16 length check
                // and the match check in isValidateLoginInfo pass. The fields are then locked, and
                // getShopResubmitRegisterInfoIn copies no password into the resubmit request.
                et_basic_password.setText("1111111111111");
                et_basic_confirm_password.setText("1111111111111");

                et_basic_password.setEnabled(false);
                et_basic_password.setFocusable(false);

                et_basic_confirm_password.setEnabled(false);
                et_basic_confirm_password.setFocusable(false);

                et_basic_email.setText(queryNotAuditShopRegisterInfoOut.email);
                et_basic_contact.setText(queryNotAuditShopRegisterInfoOut.contactName);
                et_basic_phone.setText(queryNotAuditShopRegisterInfoOut.mobilePhone);
                et_details_address.setText(queryNotAuditShopRegisterInfoOut.address);

                tv_agent_province.setText(queryNotAuditShopRegisterInfoOut.provinceName);
                tv_agent_city.setText(queryNotAuditShopRegisterInfoOut.cityName);
                tv_agent_origion.setText(queryNotAuditShopRegisterInfoOut.countyName);

                // Restoring the three area ids lets validation pass without the user choosing the
                // area again. Long.valueOf throws on text it cannot parse, which would end the
                // prefill in the catch below.
                areaId=Long.valueOf(queryNotAuditShopRegisterInfoOut.companyAreaId);
                cityId = Long.valueOf(queryNotAuditShopRegisterInfoOut.cityId);
                provinceId = Long.valueOf(queryNotAuditShopRegisterInfoOut.provinceId);

                tv_shop_scope1.setText(queryNotAuditShopRegisterInfoOut.scopeOne);
                tv_shop_scope2.setText(queryNotAuditShopRegisterInfoOut.scopeTwo);
                // scopeId2 is what the next button sends as ri.scopeId, so the earlier "scopeId"
                // lands there. scopeIdTwo goes to scopeId1, the parent used when the second-level
                // category list is reopened.
                scopeId2 =  Long.valueOf(queryNotAuditShopRegisterInfoOut.scopeId);
                scopeId1 = Long.valueOf(queryNotAuditShopRegisterInfoOut.scopeIdTwo);

                et_qualification_company_name.setText(queryNotAuditShopRegisterInfoOut.companyName);
                // The earlier photo fields are copied into ri so that
                // getShopResubmitRegisterInfoIn forwards them unchanged with the resubmission.
                ri.businessLicensePhoto = queryNotAuditShopRegisterInfoOut.businessLicensePhoto;
                ri.businessLicensePhotoId = queryNotAuditShopRegisterInfoOut.businessLicensePhotoId;
                ri.idCardFront = queryNotAuditShopRegisterInfoOut.idCardFront;
                ri.idCardFrontId = queryNotAuditShopRegisterInfoOut.idCardFrontId;

                ri.idCardBack = queryNotAuditShopRegisterInfoOut.idCardBack;
                ri.idCardBackId = queryNotAuditShopRegisterInfoOut.idCardBackId;

                // The scope type is stored in ri and also shown as text. The next button maps that
                // text back to "0" or "1", so both must agree.
                ri.scopeType = queryNotAuditShopRegisterInfoOut.scopeType;
                if("0".equals(queryNotAuditShopRegisterInfoOut.scopeType)){
                    tv_shop_kind.setText("企业单位");
                }else  if("1".equals(queryNotAuditShopRegisterInfoOut.scopeType)){
                    tv_shop_kind.setText("个体店面");
                }
                // The rows are disabled, so tapping them no longer runs their toggle listeners and
                // the earlier company and master choices are kept.
                ll_enterprise_type.setEnabled(false);
                ll_master.setEnabled(false);
                // setChecked(true) changes the box, which fires the enterprise listener; that
                // listener sets ri.enterpriseType to "1" and shows the master row again.
                // setChecked(false) on a box that is already unchecked fires nothing, and ri keeps
                // its "0" default.
                if("0".equals(queryNotAuditShopRegisterInfoOut.enterpriseType)){
                    cb_enterprise_type.setChecked(false);
                    ll_master.setVisibility(View.GONE);
                }else if("1".equals(queryNotAuditShopRegisterInfoOut.enterpriseType)){
                    cb_enterprise_type.setChecked(true);
                    ll_master.setVisibility(View.VISIBLE);
                    if("0".equals(queryNotAuditShopRegisterInfoOut.isMaster)){
                        cb_master.setChecked(false);
                    }else if("1".equals(queryNotAuditShopRegisterInfoOut.isMaster)){
                        cb_master.setChecked(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Looks up every view and sets the starting state: the shop kind reads "企业单位", the master row
     * is hidden, and the mobile radio button is checked. It runs before bindListener, so that
     * initial check fires no change listener and pFlag stays "0".
     */
    private void bindView() {

        et_basic_name = (EditText)findViewById(R.id.et_basic_name);
        et_basic_password = (EditText)findViewById(R.id.et_basic_password);
        et_basic_confirm_password = (EditText)findViewById(R.id.et_basic_confirm_password);

        et_basic_email = (EditText)findViewById(R.id.et_basic_email);
        et_basic_contact = (EditText)findViewById(R.id.et_basic_contact);

        et_basic_phone = (EditText)findViewById(R.id.et_basic_phone);
        et_details_address = (EditText)findViewById(R.id.et_details_address);

        et_basic_contact_phone = (EditText)findViewById(R.id.et_basic_contact_phone);
        et_recommend_shop_telephone = (EditText)findViewById(R.id.et_recommend_shop_telephone);
        tv_agent_province = (TextView)findViewById(R.id.tv_agent_province);
        tv_agent_city = (TextView)findViewById(R.id.tv_agent_city);

        tv_agent_origion = (TextView)findViewById(R.id.tv_agent_origion);
        tv_shop_scope1 = (TextView)findViewById(R.id.tv_shop_scope1);
        tv_shop_scope2 = (TextView)findViewById(R.id.tv_shop_scope2);
        tv_shop_kind = (TextView)findViewById(R.id.tv_shop_kind);
        // The default text matches the "0" scope type the next button derives from this label.
        tv_shop_kind.setText("企业单位");
        ll_enterprise_type = (LinearLayout)findViewById(R.id.ll_enterprise_type);
        ll_master = (LinearLayout)findViewById(R.id.ll_master);
        cb_enterprise_type = (CheckBox)findViewById(R.id.cb_enterprise_type);
        cb_master = (CheckBox)findViewById(R.id.cb_master);

        ll_master.setVisibility(View.GONE);

        register_qualification_information_activity = findViewById(R.id.register_qualification_information_activity);
        // The company name field belongs to the included qualification layout, so it is searched
        // for inside that view.
        et_qualification_company_name =  (EditText)register_qualification_information_activity.findViewById(R.id.et_qualification_company_name);
        ll_phone = (LinearLayout)findViewById(R.id.ll_phone);
        ll_telephone = (LinearLayout)findViewById(R.id.ll_telephone);
        rg_phone = (RadioGroup)findViewById(R.id.rg_phone);
        rb_phone = (RadioButton)findViewById(R.id.rb_phone);
        rb_telephone = (RadioButton)findViewById(R.id.rb_telephone);
        rb_phone.setChecked(true);
        bt_next = (Button)register_qualification_information_activity.findViewById(R.id.bt_next);
        tv_agreement = register_qualification_information_activity.findViewById(R.id.tv_agreement);
    }

    /**
     * Attaches every click and change listener. They share the id fields, the ri object and the
     * popup fields with the request methods and the callback.
     */
    private void bindListener() {
        tv_agent_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the address field's window token before the
                // drop-down opens. Every listener below does the same.
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                // The popup is opened first, so its loading view and list exist for the reply.
                // Parent id 0 asks for the top-level areas, and the result fills the province
                // list.
                showPopupWindow(tv_agent_province);
                basicAreaServices(remote, 0L);
                // Choosing a province again clears city and district as well, since both ids
                // belong to the old province. Their labels go back to the prompt text.
                provinceId = null;
                cityId = null;
                areaId = null;
                tv_agent_province.setText("选择区域");
                tv_agent_city.setText("选择区域");
                tv_agent_origion.setText("选择区域");
            }
        });

        tv_agent_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                // A city can only be listed under a chosen province. Its id is the parentId of the
                // query. A new city clears the district, whose id belongs to the old city.
                if(provinceId!=null){
                    basicAreaServices(remote, provinceId);
                    showPopupWindow(tv_agent_city);
                    areaId = null;
                    tv_agent_origion.setText("选择区域");
                }else{
                    Toast.makeText(RegisterBasicActivity.this, "请先选择省", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_agent_origion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                // The district list is asked for under the chosen city. Each missing level gets
                // its own toast, checking the province before the city.
                if(provinceId!=null){
                    if(cityId!=null){
                        basicAreaServices(remote, cityId);
                        showPopupWindow(tv_agent_origion);
                    }else{
                        Toast.makeText(RegisterBasicActivity.this, "请先选择市", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(RegisterBasicActivity.this, "请先选择省", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Submits only after validation passes. It builds ri from the current fields and then
        // takes the resubmit or the new-registration path.
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidateLoginInfo()){
                    if(pFlag.equals("0")){//手机号
                        // Only the field of the selected radio option can hold text, because
                        // switching options clears the other one.
                        phoneNumber = et_basic_contact_phone.getText().toString().trim();
                    }else{
                        phoneNumber = et_recommend_shop_telephone.getText().toString().trim();
                    }
                    MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                    // The button is disabled to stop duplicate submits. A register reply, a refused
                    // resubmit or a failed request enables it again.
                    bt_next.setEnabled(false);

                    // ri.password comes from the confirm field, which validation has already shown
                    // equals the password field.
                    ri.username = et_basic_name.getText().toString();
                    ri.password = et_basic_confirm_password.getText().toString();
                    ri.email = et_basic_email.getText().toString();
                    ri.mobilePhone = et_basic_phone.getText().toString();
                    ri.contactName = et_basic_contact.getText().toString();
                    ri.contactPhone = phoneNumber;
                    // areaId and scopeId2 cannot be null here, because isValidateLoginInfo returns
                    // true only when all five ids are set.
                    ri.companyAreaId = areaId.toString();
                    ri.address = et_details_address.getText().toString();
                    ri.scopeId = scopeId2.toString();
                    ri.companyName = et_qualification_company_name.getText().toString();
                    // The label text decides the scope type. A label matching neither value leaves
                    // ri.scopeType as it was: the prefilled value, or null for a new registration.
                    if("企业单位".equals(tv_shop_kind.getText().toString())){
                        ri.scopeType = "0";
                    }else if("个体店面".equals(tv_shop_kind.getText().toString())){
                        ri.scopeType = "1";
                    }

                    if("Registration_failed".equals(registration_flag)){
                        shopResubmitRegisterInfo(remote);
                    }else{
                        registerService(remote);
                    }
                }
            }
        });

        // Reopening the first-level category clears both category ids and labels, since a
        // second-level choice depends on the first. The query uses 0 for the top-level list.
        tv_shop_scope1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                scopeId1 = null;
                scopeId2 = null;
                tv_shop_scope1.setText("选择经营品类");
                tv_shop_scope2.setText("选择经营品类");
                showPopupWindow2(tv_shop_scope1);
                queryScopeIn(remote, 0L);

            }
        });

        // The second-level label is always cleared, but the popup only opens when a first-level
        // category is set. Without one, the tap silently does nothing.
        tv_shop_scope2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                scopeId2 = null;
                tv_shop_scope2.setText("选择经营品类");

                if(scopeId1!=null){
                    showPopupWindow2(tv_shop_scope2);
                    queryScopeIn(remote, scopeId1);
                }
            }
        });

        // The shop-kind list is built locally, so no remote request is made.
        tv_shop_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                showPopupWindow3(tv_shop_kind);
            }
        });

        // A tap on the row flips the checkbox. That fires the checkbox's change listener, which
        // updates ri.
        ll_enterprise_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                if(cb_enterprise_type.isChecked()){
                    cb_enterprise_type.setChecked(false);
                }else{
                    cb_enterprise_type.setChecked(true);
                }
            }
        });
        ll_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                if(cb_master.isChecked()){
                    cb_master.setChecked(false);
                }else{
                    cb_master.setChecked(true);
                }
            }
        });
        // Checking shows the master row and sets enterpriseType "1". Unchecking hides the row and
        // sets "0", but ri.isMaster keeps whatever value it last had.
        cb_enterprise_type.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                if(isChecked){
                    ll_master.setVisibility(View.VISIBLE);
                    ri.enterpriseType="1";
                }else{
                    ll_master.setVisibility(View.GONE);
                    ri.enterpriseType="0";
                }

            }
        });

        cb_master.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MTools.closeKeyboard(RegisterBasicActivity.this,et_details_address.getWindowToken());
                if(isChecked){
                    ri.isMaster = "1";
                }else{
                    ri.isMaster = "0";
                }
            }
        });
        // Opens the registration agreement page in PayWebActivity, passing the page address and
        // the screen title as extras.
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterBasicActivity.this, PayWebActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                i.putExtra("url","http://shop.storefront.example/register/agreement_wap.jhtml");
                i.putExtra("titleTextView","联盟商家注册协议");
                startActivity(i);
            }
        });

        // Switching the phone type records it in pFlag, shows the matching input row, and empties
        // the hidden one. The either-field check in validation and the number chosen at submit
        // then both see only the visible input.
        rg_phone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_phone://手机
                        pFlag = "0";
                        ll_phone.setVisibility(View.VISIBLE);
                        ll_telephone.setVisibility(View.GONE);
                        et_recommend_shop_telephone.setText("");
                        break;
                    case R.id.rb_telephone://电话
                        pFlag = "1";
                        ll_phone.setVisibility(View.GONE);
                        ll_telephone.setVisibility(View.VISIBLE);
                        et_basic_contact_phone.setText("");
                        break;
                }
            }
        });

    }

    /**
     * Opens ImageShowActivity for the given image address. Null or empty input opens nothing.
     */
    private void jump2Image(String str){
        if(!TextUtils.isEmpty(str)){
            Intent intent = new Intent(this, ImageShowActivity.class).setPackage("velriro.com.clh_hypostatic_store");
            intent.putExtra("imageurl",str);
            startActivity(intent);
        }
    }


    /**
     * Checks the fields one at a time in form order. The first failure focuses the field where
     * there is one, shows a toast and returns false. True is returned only when every check
     * passes.
     */
    private boolean isValidateLoginInfo() {
        boolean flag = false;
        try{
            if(!MTools.isEmptyOrNull(et_basic_name.getText().toString())){
                // Only a minimum of 4 characters is checked here. For example, "abc" is rejected
                // and "abcd" passes.
                if(et_basic_name.getText().toString().length()>=4 ){
                    if(!MTools.isEmptyOrNull(et_basic_password.getText().toString())){
                        // Accepted lengths are 6 to 16 inclusive: a 5-character password is
                        // rejected, and 6 or 16 characters pass.
                        if(et_basic_password.getText().toString().length()>16|| et_basic_password.getText().toString().length()<6 ){
                            et_basic_password.requestFocus();
                            Toast.makeText(RegisterBasicActivity.this, "密码长度为6-16之间", Toast.LENGTH_SHORT).show();
                        }else {
                            if(!MTools.isEmptyOrNull(et_basic_confirm_password.getText().toString())){
                                if(et_basic_password.getText().toString().equals(et_basic_confirm_password.getText().toString())){
                                    if(!MTools.isEmptyOrNull(et_basic_phone.getText().toString())){
                                        if(!MTools.isEmptyOrNull(et_basic_contact.getText().toString())){
                                            // The contact name must be 2 to 4 characters. For
                                            // example, 1 or 5 characters are rejected and 3 pass.
                                            if(et_basic_contact.getText().toString().length()<2||et_basic_contact.getText().toString().length()>4 ){
                                                et_basic_contact.requestFocus();
                                                Toast.makeText(RegisterBasicActivity.this, "联系人长度为2-4位中文", Toast.LENGTH_SHORT).show();
                                            }else {
                                                // Passes if either phone field has text. The radio
                                                // listener keeps at most one of them filled.
                                                if(!MTools.isEmptyOrNull(et_basic_contact_phone.getText().toString())||!MTools.isEmptyOrNull(et_recommend_shop_telephone.getText().toString())){
                                                    if(provinceId!=null){
                                                        if(cityId!=null){
                                                            if(areaId!=null){
                                                                // A missing first-level or second-level category
                                                                // gives the same message.
                                                                if(scopeId1!=null){
                                                                    if(scopeId2!=null){
                                                                        if(!MTools.isEmptyOrNull(et_details_address.getText().toString())){
                                                                            if(!MTools.isEmptyOrNull(et_qualification_company_name.getText().toString())){
                                                                                flag = true;
                                                                            }else{
                                                                                Toast.makeText(RegisterBasicActivity.this, "填写企业名称", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }else{
                                                                            et_details_address.requestFocus();
                                                                            Toast.makeText(RegisterBasicActivity.this, "请填写企业详细地址", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }else{
                                                                        Toast.makeText(RegisterBasicActivity.this, "请选择经营品类", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }else{
                                                                    Toast.makeText(RegisterBasicActivity.this, "请选择经营品类", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }else{
                                                                Toast.makeText(RegisterBasicActivity.this, "请选择区", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }else{
                                                            Toast.makeText(RegisterBasicActivity.this, "请选择市", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else{
                                                        Toast.makeText(RegisterBasicActivity.this, "请选择代理省", Toast.LENGTH_SHORT).show();
                                                    }
                                                }else{//两个电话都为空
                                                    et_basic_contact_phone.requestFocus();
                                                    Toast.makeText(RegisterBasicActivity.this, "请填写经营场所电话", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }else{
                                            et_basic_contact.requestFocus();
                                            Toast.makeText(RegisterBasicActivity.this, "请填写联系人", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        et_basic_phone.requestFocus();
                                        Toast.makeText(RegisterBasicActivity.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    et_basic_confirm_password.requestFocus();
                                    Toast.makeText(RegisterBasicActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                et_basic_confirm_password.requestFocus();
                                Toast.makeText(RegisterBasicActivity.this, "请填写确认登录密码", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        et_basic_password.requestFocus();
                        Toast.makeText(RegisterBasicActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    et_basic_name.requestFocus();
                    Toast.makeText(RegisterBasicActivity.this, "用户名长度为4-20之间", Toast.LENGTH_SHORT).show();
                }
            }else{
                et_basic_name.requestFocus();
                Toast.makeText(RegisterBasicActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(RegisterBasicActivity.this, "请确认信息", Toast.LENGTH_SHORT).show();
        }
        return  flag;
    }

    /**
     * Sends one "queryArea" request with the given parent id: 0 for provinces, a province id for
     * its cities, a city id for its districts. The map holds a single entry, so the loop sends
     * exactly one request. The reply arrives in callBackListener under the same name. An
     * UnsupportedEncodingException is only logged, and no request goes out.
     */
    public void basicAreaServices(RemoteServiceManager remote, Long parentId) {
        Map<String, Object> map = new HashMap<>();
        QueryAreaIn queryAreaIn = new QueryAreaIn();
        queryAreaIn.parentId = parentId;
        Log.e(tag,"queryAreaIn.parentId   "+queryAreaIn.parentId);
        map.put("queryArea", queryAreaIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1",obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key );
                e1.printStackTrace();
            }
        }
    }
    /**
     * Same pattern as basicAreaServices under the name "queryScope". The id is 0 for first-level
     * categories or a first-level id for its children.
     */
    public void queryScopeIn(RemoteServiceManager remote, Long scopeId) {
        Map<String, Object> map = new HashMap<>();
        QueryScopeIn queryScopeIn = new QueryScopeIn();
        queryScopeIn.scopeId = scopeId;
        Log.e(tag,"queryScopeIn.scopeId   "+queryScopeIn.scopeId);
        map.put("queryScope", queryScopeIn);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "1",obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh drop-down as wide as the anchor label and replaces the shared popup fields
     * with it. The loading view stays visible until the queryArea reply hides it. On item click,
     * the chosen name goes into the label, and the anchor's view id decides which of the three
     * area ids receives the item's id. The item is read from popItemAdapter, which the latest
     * queryArea reply set.
     */
    private void showPopupWindow(final TextView textView) {
        try{
            View view = LayoutInflater.from(RegisterBasicActivity.this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            // Focusable and outside-touchable together let a tap outside close the drop-down.
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        textView.setText(popItemAdapter.getItem(position).name);
                        switch (textView.getId()){
                            case R.id.tv_agent_province:
                                provinceId = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_agent_city:
                                cityId = popItemAdapter.getItem(position).id;
                                break;
                            case R.id.tv_agent_origion:
                                areaId = popItemAdapter.getItem(position).id;
                                break;
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same drop-down as showPopupWindow for categories. The click reads popItemAdapter2 and stores
     * the id in scopeId1 or scopeId2, depending on which label anchored the popup.
     */
    private void showPopupWindow2(final TextView textView) {
        try{
            View view = LayoutInflater.from(RegisterBasicActivity.this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.VISIBLE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        textView.setText(popItemAdapter2.getItem(position).scopeName);
                        switch (textView.getId()){
                            case R.id.tv_shop_scope1:
                                scopeId1 = popItemAdapter2.getItem(position).scopeId;
                                break;
                            case R.id.tv_shop_scope2:
                                scopeId2 = popItemAdapter2.getItem(position).scopeId;
                                break;
                        }
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The two shop-kind choices are local, so the loading view is hidden at once and the adapter
     * is set here. Picking one only changes the label text; the next button turns that text into
     * ri.scopeType.
     */
    private void showPopupWindow3(final TextView textView) {
        try{
            View view = LayoutInflater.from(RegisterBasicActivity.this).inflate(R.layout.pop_window_list, null);
            popupWindow = new PopupWindow(view, textView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popListView = (ListView) view.findViewById(R.id.list_view);
            popLoadingView = view.findViewById(R.id.include_loading);
            popLoadingView.setVisibility(View.GONE);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(textView);
            List<String> list3 = new ArrayList<>();
            list3.add("企业单位");
            list3.add("个体店面");
            popItemAdapter3 = new MyAdapter3(RegisterBasicActivity.this,list3);
            popListView.setAdapter(popItemAdapter3);

            if (popListView != null) {
                popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        textView.setText(popItemAdapter3.getItem(position));
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends ri as-is under "shopRegister". The result is handled in callBackListener, which
     * re-enables the next button.
     */
    public void registerService(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopRegister",ri);
        Log.e(tag,"shopRegister         "+ri.username);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            try {
                remote.requestService(this, key, "2", obj, callBackListener);
            } catch (UnsupportedEncodingException e1) {
                Log.d(tag, "UnsupportedEncodingException:" + key);
                e1.printStackTrace();
            }
        }
    }

    /**
     * Builds the resubmit body from ri and the earlier submission and sends it under
     * "shopResubmitRegisterInfo". The full body is logged as JSON before sending.
     */
    public void shopResubmitRegisterInfo(RemoteServiceManager remote) {
        Map<String, Object> map = new HashMap<>();
        ShopResubmitRegisterInfoIn srrii = getShopResubmitRegisterInfoIn();
        map.put("shopResubmitRegisterInfo",srrii);
        Log.e(tag,"shopResubmitRegisterInfo         "+gson.toJson(srrii));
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
     * Offers gallery or camera. Each choice first sets a new file path from the current time in
     * milliseconds under a qhb_image folder in external storage. mkdir creates only that last
     * folder, and writability is checked only when the folder was just created. An unwritable new
     * folder ends the flow with a toast.
     */
    private void ShowPickDialog(){
        new AlertDialog.Builder(this)
                .setItems(pickItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imagePath = Environment.getExternalStorageDirectory().getPath()+"/qhb_image";
                        imageName = System.currentTimeMillis() + ".jpg";
                        File createPath = new File(imagePath);
                        if(!createPath.exists()){
                            createPath.mkdir();
                            if(!createPath.canWrite()){
                                Toast.makeText(RegisterBasicActivity.this, "没有找到SD卡或您的SD卡无法保存文件，请检查系统设置", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        switch (which){
                            case 0://手机相册中选择
                                try{
                                    Intent intent2 = new Intent(Intent.ACTION_PICK,null);
                                    intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    // The gallery result comes back to onActivityResult with
                                    // request code 20.
                                    startActivityForResult(intent2, CAMERA_WITH_DATA_0);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(RegisterBasicActivity.this, "调用系统相册功能失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1://拍照
                                try{
                                    Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes its photo to imagePath/imageName, which
                                    // the code-21 branch of onActivityResult reads back.
                                    intent3.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath, imageName)));
                                    startActivityForResult(intent3, CAMERA_WITH_DATA_1);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(RegisterBasicActivity.this, "调用系统相机功能失败", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Copies the editable fields and photo data from ri and takes accountId from the earlier
     * submission. Username, password, enterpriseType and isMaster are not copied. It is called
     * only on the resubmit path, where onCreate read queryNotAuditShopRegisterInfoOut from the
     * intent.
     */
    public ShopResubmitRegisterInfoIn getShopResubmitRegisterInfoIn(){
        ShopResubmitRegisterInfoIn shopResubmitRegisterInfoIn = new ShopResubmitRegisterInfoIn();
        shopResubmitRegisterInfoIn.accountId = queryNotAuditShopRegisterInfoOut.accountId;
        shopResubmitRegisterInfoIn.email = ri.email;
        shopResubmitRegisterInfoIn.mobilePhone = ri.mobilePhone;
        shopResubmitRegisterInfoIn.contactName = ri.contactName;
        shopResubmitRegisterInfoIn.contactPhone = ri.contactPhone;
        shopResubmitRegisterInfoIn.companyAreaId = ri.companyAreaId;
        shopResubmitRegisterInfoIn.address = ri.address;
        shopResubmitRegisterInfoIn.scopeId = ri.scopeId;
        shopResubmitRegisterInfoIn.companyName = ri.companyName;
        shopResubmitRegisterInfoIn.businessLicenseCode = ri.businessLicenseCode;
        shopResubmitRegisterInfoIn.legalPersonName = ri.legalPersonName;
        shopResubmitRegisterInfoIn.idCard = ri.idCard;
        shopResubmitRegisterInfoIn.businessLicensePhoto = ri.businessLicensePhoto;
        shopResubmitRegisterInfoIn.businessLicensePhotoId = ri.businessLicensePhotoId;
        shopResubmitRegisterInfoIn.idCardFront = ri.idCardFront;
        shopResubmitRegisterInfoIn.idCardFrontId = ri.idCardFrontId;
        shopResubmitRegisterInfoIn.idCardBack = ri.idCardBack;
        shopResubmitRegisterInfoIn.idCardBackId = ri.idCardBackId;
        shopResubmitRegisterInfoIn.scopeType = ri.scopeType;
        return  shopResubmitRegisterInfoIn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //0 为手机相册中选择，1 为拍照
        switch(requestCode) {
            case CAMERA_WITH_DATA_0:
                Log.i(tag, "onActivityResult 直接从相册获取");
                try{
                    if(data!=null){
                        doCropPhoto(data.getData());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(RegisterBasicActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_WITH_DATA_1:
                Log.i(tag, "onActivityResult 调用相机拍照");
                try{
                    // The path is rebuilt from the static fields set in ShowPickDialog, which
                    // still hold the values from that dialog.
                    File temp = new File(imagePath + "/" + imageName);
                    doCropPhoto(Uri.fromFile(temp));
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(RegisterBasicActivity.this, "调用相册裁剪功能失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case PHOTO_PICKED_WITH_DATA:
                Log.v(tag, "onActivityResult 取得裁剪后的图片");
                // The crop reply carries the bitmap in its extras because startPhotoZoom asks for
                // return-data.
                if(data!=null){
                    setPicToView(data);
                }
                break;
            default:break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the given path and returns what compress
     * reports. It returns false for a null bitmap or when any exception is caught.
     */
    public boolean saveBitmap2file(Bitmap bmp, String path) {
        try{
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if(bmp!=null){
                boolean saved = bmp.compress(format, quality, stream);
                stream.close();
                return saved;
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes the cropped bitmap from the "data" extra and saves it to imagePath/imageName. For a
     * camera shot, that is the same file, so the crop replaces the original photo. The upload
     * starts only if saving succeeded; otherwise a toast asks the user to try again. With no
     * extras, nothing happens.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();

        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            String url = imagePath + "/" + imageName;
            Log.v(tag,"upload local image = "+url);
            if(saveBitmap2file(photo,url)){
                try {
                    Log.d(tag, "Ready to upload");
                    uploadIconDialog(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(RegisterBasicActivity.this, "头像裁剪失败，请重新设置", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Shows a progress dialog, creates the Handler that receives upload updates, then starts the
     * upload on a new thread. The Handler is created here, on the calling main thread, so
     * handleMessage runs there and can touch views. The cancel button only closes the dialog; the
     * upload thread keeps running.
     */
    public void uploadIconDialog(final String iconUrl) throws Exception {
        try{
            progressDialog = new ProgressDialog(RegisterBasicActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("文件操作");
            progressDialog.setMessage("正在上传，请稍后...");
            progressDialog.setCancelable(true);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setSecondaryProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                // Message codes: 0 means the upload failed, 1 carries a progress value in msg.obj,
                // and 2 carries the ResultBean of a finished upload.
                switch (msg.what){
                    case 0://异常
                        try{
                            progressDialog.dismiss();
                            Toast.makeText(RegisterBasicActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try{
                            // msg.obj is parsed as an int and set as the bar's position, on the
                            // same scale as the maximum set in the thread below.
                            progressDialog.setProgress(Integer.parseInt(msg.obj.toString()));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try{
                            resultBean = (ResultBean)msg.obj;
                            if(resultBean!=null){
                                // The returned file address and file id are kept in the static
                                // fields. The dialog is dismissed and success is shown only when
                                // the address is non-empty.
                                shop_photo = resultBean.getFileUrl();
                                id = resultBean.getFileId();
                                if(!MTools.isEmptyOrNull(shop_photo)){
                                    progressDialog.dismiss();
                                    String lt = shop_photo;
                                    // An address that does not already contain the upload endpoint
                                    // gets that endpoint prepended, turning a relative path into a
                                    // full one.
                                    if(!lt.contains("http://common.storefront.example/api/fileManage/file/tempUpload")){
                                        lt = "http://common.storefront.example/api/fileManage/file/tempUpload"+lt;
                                    }
                                    Log.e(tag," shop_photo   =  "+shop_photo+"     id    =   "+id);
                                    Toast.makeText(RegisterBasicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // Network and file work run off the main thread. Every outcome is reported through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String httpUrl = "https://common.storefront.example/api/fileManage/file/tempUpload";
                    Log.v(tag,"upload httpUrl = "+ httpUrl);
                    if(!TextUtils.isEmpty(httpUrl)){
                        HttpPostTool util = new HttpPostTool(httpUrl);
                        // The form carries a "fileType" text part and the image as the "file"
                        // part.
                        util.addTextParameter("fileType", "1");
                        util.addFileParameter("file", new File(iconUrl));
                        try{
                            // The bar's maximum is the file size in KB, rounded. For example,
                            // 153,600 bytes gives 150.0 and so 150, and 512 bytes gives 0.5, which
                            // rounds to 1.
                            progressDialog.setMax((int)Math.round(new File(iconUrl).length()/1024.0));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        util.uploadFile(handler);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                }catch(Exception e){
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Starts the crop built by startPhotoZoom. Its result returns with request code 101.
     */
    protected void doCropPhoto(Uri uri) {
        Intent intent = startPhotoZoom(uri);//开始裁剪
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);//这里监听到返回方法
    }


    /**
     * Builds a crop intent for the image at the uri. return-data true makes the cropped bitmap
     * come back inside the result extras, which setPicToView reads.
     */
    public Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // outputX,outputY 是剪裁图片的宽高
         intent.putExtra("outputX", 150);
         intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        return intent;
    }

    //请求结果回调
    public CallBackListener callBackListener = new CallBackListener() {
        // Dispatches each reply by service name. Within each branch, retStatus "1" is handled as
        // success, "2" is passed to MTools.retStatus, and any other status shows retMsg. Replies
        // for the two picker queries close the popup on any status other than "1".
        @Override
        public void onRequestSuccess(String service_name, String token, String message) {
            if("queryArea".equals(service_name)){
                QueryAreaOut qo = gson.fromJson(message, QueryAreaOut.class);
                if(qo!=null){
                    if("1".equals(qo.retStatus)){
                        list = qo.areaInfos;
                        // An empty or missing list leaves the previous adapter in place. Either
                        // way the loading view is hidden.
                        if(list!=null&&list.size()>0){
                            popItemAdapter = new MyAdapter(RegisterBasicActivity.this,list);
                            popListView.setAdapter(popItemAdapter);
                        }
                        popLoadingView.setVisibility(View.GONE);
                    }else if("2".equals(qo.retStatus)){
                        MTools.retStatus(gson,qo.retMsg,RegisterBasicActivity.this);
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(RegisterBasicActivity.this, qo.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }
            }else if("queryScope".equals(service_name)){
                QueryScopeOut qso = gson.fromJson(message, QueryScopeOut.class);
                // For categories, the loading view is hidden before the status is looked at, so it
                // disappears even on an error reply.
                if(popLoadingView!=null){
                    popLoadingView.setVisibility(View.GONE);
                }
                if(qso!=null){
                    if("1".equals(qso.retStatus)){
                        listScopeInfo = qso.scopeInfos;
                        if(listScopeInfo!=null&&listScopeInfo.size()>0){
                            popItemAdapter2 = new MyAdapter2(RegisterBasicActivity.this,listScopeInfo);
                            popListView.setAdapter(popItemAdapter2);
                        }
                    }else if("2".equals(qso.retStatus)){
                        MTools.retStatus(gson,qso.retMsg,RegisterBasicActivity.this);
                        popupWindow.dismiss();
                    }else{
                        Toast.makeText(RegisterBasicActivity.this, qso.retMsg, Toast.LENGTH_LONG).show();
                        popupWindow.dismiss();
                    }
                }

            }else if("shopRegister".equals(service_name)){
                // The next button is re-enabled as soon as any register reply arrives. On success
                // the activity finishes after showing the message.
                bt_next.setEnabled(true);
                RegisterOut ro = gson.fromJson(message, RegisterOut.class);
                if(ro!=null){
                    if("1".equals(ro.retStatus)){
                        Toast.makeText(RegisterBasicActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                        finish();
                    }else if("2".equals(ro.retStatus)){
                        MTools.retStatus(gson,ro.retMsg,RegisterBasicActivity.this);
                    }else{
                        Toast.makeText(RegisterBasicActivity.this, ro.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }else if("shopResubmitRegisterInfo".equals(service_name)){
                // A successful resubmission opens RegisterWaitingActivity and leaves the next
                // button disabled, as does status "2". Only other statuses enable it again.
                ShopResubmitRegisterInfoOut shopResubmitRegisterInfoOut = gson.fromJson(message,ShopResubmitRegisterInfoOut.class);
                if(shopResubmitRegisterInfoOut!=null){
                    if("1".equals(shopResubmitRegisterInfoOut.retStatus)){
                        Intent intent = new Intent(RegisterBasicActivity.this,RegisterWaitingActivity.class).setPackage("velriro.com.clh_hypostatic_store");
                        startActivity(intent);
                    }else if("2".equals(shopResubmitRegisterInfoOut.retStatus)){
                        MTools.retStatus(gson,shopResubmitRegisterInfoOut.retMsg,RegisterBasicActivity.this);
                    }else{
                        bt_next.setEnabled(true);
                        Toast.makeText(RegisterBasicActivity.this, shopResubmitRegisterInfoOut.retMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
            Log.e(tag, "onRequestSuccess:" + service_name + ":" + message);
        }

        @Override
        public void onRequestFailed(final String service_name, String token, String resultMessage) {
            // A register or resubmit request that fails lets the user send it again.
            if("shopRegister".equals(service_name)||"shopResubmitRegisterInfo".equals(service_name)){
                bt_next.setEnabled(true);
            }
            // The failure is only logged. Picker requests that fail leave their popup showing the
            // loading view.
            Log.d(tag, "onRequestFailed:" + service_name + ":" + resultMessage);
        }

    };

    /**
     * Undoes the receiver registration and service binding made in onCreate, before the superclass
     * tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if(remote!=null){
            remote.unRegisterRequestReceiver(this);
            remote.unBindService(this);
        }
        super.onDestroy();
    }
    /**
     * Adapter over the area list from a queryArea reply. It shows each area's name and returns the
     * typed AreaInfo from getItem, so the click handler can read the item's id.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater Inflater;
        private List<QueryAreaOut.AreaInfo> list;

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
            // The item id is just the row position.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The holder pattern: a new row is inflated with a fresh holder, and a recycled row
            // reuses the holder stored in its tag. The tag is set again on every call, which is
            // harmless for reused rows.
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position).name);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView  text_item;
        }
    }

    /**
     * Same adapter pattern over category entries. It shows scopeName, and getItem returns the
     * ScopeInfo whose scopeId the category click stores.
     */
    class MyAdapter2 extends BaseAdapter {
        private Context context;
        private LayoutInflater Inflater;
        private List<QueryScopeOut.ScopeInfo> list;

        MyAdapter2(Context context, List<QueryScopeOut.ScopeInfo> list) {
            this.context = context;
            this.list = list;
            Inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public QueryScopeOut.ScopeInfo getItem(int item) {
            return list.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position).scopeName);
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView  text_item;
        }
    }

    /**
     * Same adapter pattern over plain strings, used for the two shop-kind choices. getItem returns
     * the text that is put into the label.
     */
    class MyAdapter3 extends BaseAdapter {
        private Context context;
        private LayoutInflater Inflater;
        private List<String> list;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = Inflater.inflate(R.layout.pop_item, null);
                holder = new ViewHolder();
                holder.text_item = (TextView)convertView.findViewById(R.id.tv1);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text_item.setText(list.get(position));
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            private TextView  text_item;
        }
    }
}
