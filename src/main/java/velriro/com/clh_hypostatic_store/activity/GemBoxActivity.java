/*
 * Shows the 百宝箱 screen from a fixed layout, with no logic of its own.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;

import velriro.com.clh_hypostatic_store.R;

/**
 * 百宝箱
 */
public class GemBoxActivity extends BaseFlingRightActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("百宝箱");
        setContentView(R.layout.gem_box);
    }
}
