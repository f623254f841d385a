/*
 * Screen that sets its title and a fixed app name, then wires one button to MTools.openApp with
 * the two constants below.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.tool.MTools;

/** The companion channel app: its name and a button that opens it, or its download page when absent. */
public class AppDetailsActivity extends BaseFlingRightActivity
{
    /**
     * Package name handed to MTools.openApp to find the installed app.
     */
    private static final String CHANNEL_PACKAGE = "velriro.com.clh_channel";
    /**
     * Page address handed to MTools.openApp for the case the class comment describes.
     */
    private static final String CHANNEL_DOWNLOAD_URL = "http://downloads.example/appdown/channel/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("应用详情");
        setContentView(R.layout.app_details_activity);
        ((TextView) findViewById(R.id.tv_app_name)).setText("渠道版客户端");
        findViewById(R.id.bt_download).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // AppDetailsActivity.this is needed because a plain this here would be the click
                // listener.
                MTools.openApp(AppDetailsActivity.this, CHANNEL_PACKAGE, CHANNEL_DOWNLOAD_URL);
            }
        });
    }
}
