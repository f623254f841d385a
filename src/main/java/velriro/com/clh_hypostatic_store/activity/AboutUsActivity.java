/*
 * About screen: it titles the action bar, inflates its layout, then fills the app name from a
 * string resource and the version text from MTools.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.widget.TextView;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.tool.MTools;

/** The app's name and version. */
public class AboutUsActivity extends BaseFlingRightActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("关于我们");
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.about_us_activity);
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.clh_app_name);
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + MTools.getVersionName(this));
    }
}
