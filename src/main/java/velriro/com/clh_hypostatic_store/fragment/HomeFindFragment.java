/*
 * Discovery tab. onCreate sets the activity title, and onCreateView inflates the layout and then
 * wires three rows. The scan row opens ZbarCaptureActivity. The box row only shows a coming-soon
 * toast. The channel row passes a package name and a download page address to MTools.openApp.
 * bindView must run before bindListener, because the listeners are attached to the fields that
 * bindView fills.
 */
package velriro.com.clh_hypostatic_store.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.zbar.lib.ZbarCaptureActivity;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.tool.MTools;

/**
 * 发现界面
 */
public class HomeFindFragment extends SherlockFragment {

	private View rootView = null;

	private View rl_box;
	private View ll_code;
	private LinearLayout CLH_Channel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is already attached to its activity when onCreate runs, so
		// getSherlockActivity returns the host here.
		getSherlockActivity().setTitle("发现");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes on the layout's root element are not
		// applied.
		rootView = inflater.inflate(R.layout.fragment_find, null);

		bindView();
		bindListener();
		return rootView;
	}

	private void bindView() {
		rl_box = rootView.findViewById(R.id.rl_box);
		ll_code = rootView.findViewById(R.id.ll_code);
		CLH_Channel = (LinearLayout) rootView.findViewById(R.id.CLH_Channel);
	}

	private void bindListener() {
		ll_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setPackage limits the Intent to this app's own package.
				Intent gintent = new Intent(getSherlockActivity(),
						ZbarCaptureActivity.class).setPackage("velriro.com.clh_hypostatic_store");
				// If the scanner is already in the task, the activities above it are closed and
				// that instance is reused instead of a new one being stacked.
				gintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(gintent);
			}
		});
		rl_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "功能即将开放，敬请期待！",
						Toast.LENGTH_SHORT).show();
			}
		});
		CLH_Channel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MTools.openApp(getActivity(), "velriro.com.clh_channel",
						"http://downloads.example/appdown/channel/index.html");
			}
		});
	}

	/**
	 * These overrides only call super; any per-state work would go here.
	 */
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

}
