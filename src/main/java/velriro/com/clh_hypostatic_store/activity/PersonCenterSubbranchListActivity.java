/*
 * Shows a screen that holds a single ListView. The view is looked up in bindView only after
 * setContentView, because findViewById needs the inflated layout.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.widget.ListView;

import velriro.com.clh_hypostatic_store.R;

public class PersonCenterSubbranchListActivity extends BaseFlingRightActivity{


    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_center_subbranch_list_activity);
        bindView();
    }

    private void bindView() {
        lv = (ListView) findViewById(R.id.lv);
    }

}
