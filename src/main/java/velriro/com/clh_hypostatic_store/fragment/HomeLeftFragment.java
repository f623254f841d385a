/*
 * Left sliding menu of the main screen. onAttach requires the host activity to implement
 * OnTitleSelectedListener. onCreateView inflates menu_frame, and each onStart fetches the
 * ImageLoader singleton and builds its display options. onActivityCreated may apply the default
 * selection and then binds listeners. switchFragment and changeMenuVisable act only when the host
 * is a MainSlidingActivity. The progress dialog helpers share one field and post their work to the
 * UI thread.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.MainSlidingActivity;
import velriro.com.clh_hypostatic_store.callback.OnTitleSelectedListener;

/**
 * 首页，左侧Menu Frame
 */
public class HomeLeftFragment extends Fragment implements View.OnClickListener {
	
	public static final String PREF_MAIN_LEFT_OPTION = "pref_main_left_option";

	public static final String tag = HomeLeftFragment.class.getSimpleName();

	private OnTitleSelectedListener mListener = null;

	private View mView = null;
	private View rl_shop_name;
	private View rl_operate_manage;
	private View rl_data_down;
	private View rl_system_manage;
	private View rl_recommend_manage;
	/**
	 * Holds the currently highlighted menu row; it is passed as the first argument to
	 * updateToSelectedStatus along with the row to select.
	 */
	private View currentSelectedView = null;
	private TextView tv_shop_name;
	
	/**
	 * Set by showProgressDialog and reset to null by hideProgressDialog, so a later hide with no
	 * dialog showing does nothing.
	 */
	private ProgressDialog progressDialog = null;
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.menu_frame, null);
		bindViews();
		return mView;
	}

	@Override
	public void onStart() {
		// ImageLoader.getInstance returns one process-wide instance, so every fragment shares its
		// caches.
		imageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		super.onStart();
	}
	
	private void initImageLoaderOptions(){
		// The options clear the view before each load, cache in memory and on disk, and scale
		// exactly to the target size. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888,
		// so a 100x100 image takes 20,000 bytes rather than 40,000.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated.");
		
		if (!isLoginSuccess()) {//缺省设定，一级菜单默认点选 【店名】这一项
			updateToSelectedStatus(currentSelectedView, rl_shop_name);
		}
		// Listeners are bound after the default selection, so applying that selection does not
		// fire a click.
		bindListeners();
	}

	private void bindViews() {
		if (null != mView) {
			
		}
	}

	private void updateToSelectedStatus(View selectedView,
			View targetView) {
		
	}

	private void bindListeners() {

	}

	@Override
	public void onClick(View v) {
	}

	private boolean isLoginSuccess() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Checking the cast at attach time makes a host without the callback fail immediately,
			// not at the first title selection.
			mListener = (OnTitleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ OnTitleSelectedListener.class.getSimpleName());
		}
	}

	/*
	 * 向MainSlidingActivity 发送Fragement的切换指令，显示相应的Fragment
	 */
	private void switchFragment(Fragment fragment) {
		// getActivity returns null once the fragment is detached; the call then returns without
		// acting.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	/*
	 * 关闭打开Menu
	 */
	private void changeMenuVisable(int visable) {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.changeMenuVisable(visable);
		}
	}

	private void showProgressDialog() {
		try {
			// Posting to the UI thread lets background code call this. The dialog is indeterminate
			// and can be cancelled with Back, but not by touching outside it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getActivity(), "",
							"正在更新通知状态...", true, true /* cancelable */);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgressDialog() {
		try {
			if (null != progressDialog) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The field is cleared inside the runnable, after the dismiss has actually
						// run on the UI thread.
						progressDialog.dismiss();
						progressDialog = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		super.onDestroy();
	}

	public void changeLeftImage() {
		
	}

}
