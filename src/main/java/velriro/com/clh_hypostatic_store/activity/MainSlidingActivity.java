/*
 * Hosts the main screen: a content area switched by four bottom radio buttons, plus a left sliding
 * menu holding HomeLeftFragment that cannot be opened by swiping. Every switch goes through
 * switchContent, which stores the fragment in mContent, replaces the content area and closes the
 * menu. mContent is saved in onSaveInstanceState and read back in onCreate, so the shown fragment
 * survives recreation. The role extra picks the fragment for the second tab. mainJump comes from
 * the Constant.MainJump extra and is updated by each tap, and onResume uses it to decide what to
 * show again.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.callback.OnTitleSelectedListener;
import velriro.com.clh_hypostatic_store.fragment.HomeFindFragment;
import velriro.com.clh_hypostatic_store.fragment.HomeLeftFragment;
import velriro.com.clh_hypostatic_store.fragment.HomePageFragment;
import velriro.com.clh_hypostatic_store.fragment.HomePersonFragment;
import velriro.com.clh_hypostatic_store.fragment.TransactionManagementFragment;
import velriro.com.clh_hypostatic_store.fragment.TransactionRecordFragment;
import velriro.com.clh_hypostatic_store.tool.Constant;

/**
 * 实体版首页
 *
 */
public class MainSlidingActivity extends BaseSlidingFragmentActivity implements OnTitleSelectedListener {
    private Gson gson;
    public final static String tag = MainSlidingActivity.class.getSimpleName();
    public RadioGroup main_radiogroup;
    public RadioButton RadioButton1, RadioButton2, RadioButton3, RadioButton4;
    private HomeLeftFragment left_fragment;
    private Fragment mContent;
    int mainJump;//跳转到相应页面
    private boolean is = false;
    int role;
    public MainSlidingActivity() {
        super(R.string.clh_app_name);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the extra is absent; any value other than 1 makes onResume leave the content
        // alone.
        mainJump = getIntent().getIntExtra(Constant.MainJump, -1);
        // -1 when the extra is absent. Only role 6 gets TransactionRecordFragment on the second
        // tab; every other value, including -1, gets TransactionManagementFragment.
        role = getIntent().getIntExtra("role",-1);
        // After recreation, the fragment saved under "mContent" is reused, so a new
        // HomePageFragment is made only when none was saved.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        }
        if (mContent == null) {
            mContent = new HomePageFragment();
        }
        setContentView(R.layout.fragment_homepage_new);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, mContent).commit();
        // 设置左视图
        left_fragment = new HomeLeftFragment();
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, left_fragment).commit();
        // 设置手势的范围：不响应滑动
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // 设置本地动作栏中不可用
        setSlidingActionBarEnabled(false);

        gson = new Gson();
        bindView();
        bindListener();

    }

    /**
     * findViewById
     *
     */
    private void bindView() {
        // 底部按钮
        main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        RadioButton1 = (RadioButton) findViewById(R.id.RadioButton1);
        RadioButton2 = (RadioButton) findViewById(R.id.RadioButton2);
        RadioButton3 = (RadioButton) findViewById(R.id.RadioButton3);
        RadioButton4 = (RadioButton) findViewById(R.id.RadioButton4);

        // The first tab starts checked, matching the HomePageFragment shown by default.
        RadioButton1.setChecked(true);
    }

	/*
     * bindLisener
	 */

    private void bindListener() {
        RadioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首页
                switchContent(new HomePageFragment());
                // Records the last tab tapped; onResume acts only on value 1.
                mainJump = 1;
            }
        });
        RadioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 交易记录
                if (role == 6) {
                    switchContent(new TransactionRecordFragment());
                }else {
                    switchContent(new TransactionManagementFragment());
                }
                mainJump = 2;
            }
        });
        RadioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发现
                switchContent(new HomeFindFragment());
                mainJump = 3;
            }
        });
        RadioButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 个人中心
                switchContent(new HomePersonFragment());
                mainJump = 4;
            }
        });
    }

    /**
     * Only mainJump 1 sets is, which is reset right after the switch, so each resume while
     * mainJump is 1 puts in a new HomePageFragment. Any other value keeps the current fragment;
     * for example, after tapping tab 3, mainJump is 3 and resuming keeps HomeFindFragment.
     */
    @Override
    public void onResume() {
        //跳转到相应页面
        if (mainJump == 1) {//首页
            is = true;
        }
        if (is) {
            switchFragment(mainJump);
            is = false;
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent; mainJump and role keep
        // the values read in onCreate.
        setIntent(intent);
        try {
            getIntent().getStringExtra("push_obj");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to the current content fragment under "mContent" so that getFragment
        // in onCreate can find it after recreation.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    /**
     * 切换fragment
     *
     */
    public void switchFragment(int index) {
        // Maps 1 to 4 to the same fragments as the four tab buttons; any other index, including
        // -1, falls back to HomePageFragment.
        switch (index) {
            case 1:
                // 首页
                switchContent(new HomePageFragment());
                break;
            case 2:
                // 交易记录
                if (role == 6) {
                    switchContent(new TransactionRecordFragment());
                }else {
                    switchContent(new TransactionManagementFragment());
                }
                break;
            case 3:
                // 发现
                switchContent(new HomeFindFragment());
                break;
            case 4:
                // 个人中心
                switchContent(new HomePersonFragment());
                break;

            default:
                switchContent(new HomePageFragment());
                break;
        }
    }

    /*
     * 切换fragment
     *
     */
    public void switchContent(Fragment fragment) {
        mContent = fragment;
        // commitAllowingStateLoss lets the switch run even after state has been saved, for example
        // during onResume; such a switch may be lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, mContent).commitAllowingStateLoss();
        // Closes the left menu if it is open, so the new content is visible.
        getSlidingMenu().showContent();
    }


    /**
     * 捕捉回退事件，菜单未显示时退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled here; held-key repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With the menu closed, exitApp from the base activity runs, and the key is consumed
            // only when isExitApp is true. With the menu showing, false is returned so the event
            // is not consumed here.
            if (!getSlidingMenu().isMenuShowing()) {
                exitApp();
                return isExitApp ? true : false;
            }else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Has no effect; the status argument is ignored.
     */
    public void changeMenuVisable(int status) {
    }

    @Override
    public void onTitleSelected(String txt) {

    }
}
