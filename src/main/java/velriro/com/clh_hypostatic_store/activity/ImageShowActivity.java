/*
 * Shows one image, loaded through Universal Image Loader from the URL in the imageurl intent
 * extra, with the action bar hidden.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import velriro.com.clh_hypostatic_store.R;

/**
 * 图片查看
 */
public class ImageShowActivity extends BaseFlingRightActivity {
    public final static String tag= ImageShowActivity.class.getSimpleName();
    private ImageView iv_show;
    private String imageurl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部图标栏
        getSupportActionBar().hide();
        setContentView(R.layout.image_show);
        iv_show=(ImageView) findViewById(R.id.iv_show);
        imageurl=getIntent().getStringExtra("imageurl");
        // With no extra or an empty URL nothing is loaded, and the view keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(imageurl)) {
            ImageLoader.getInstance().displayImage(imageurl, iv_show);
        }
    }
}
