/*
 * Container screen without an action bar: on first creation it builds the fragment's arguments
 * from the Intent and adds the fragment to fl_container under a fixed tag.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.fragment.TransactionRecordFragment;

/** Hosts TransactionRecordFragment; the int extra "flag" becomes the String argument the fragment reads. */
public class TransactionRecordActivity extends BaseFlingRightActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.transaction_record_activity);
        // Skipped on recreation, where the fragment manager restores the existing fragment; adding
        // again would stack a duplicate.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            if (getIntent().hasExtra("flag"))
            {
                // Example: extra flag 2 becomes the string "2"; without the extra the key is left
                // out of the arguments.
                args.putString("flag", String.valueOf(getIntent().getIntExtra("flag", 0)));
            }
            TransactionRecordFragment fragment = new TransactionRecordFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fragment, "TransactionRecordActivity").commit();
        }
    }
}
