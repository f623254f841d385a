// Stand-in for xUtils' com.lidroid.xutils.BitmapUtils: hands the loading to Universal Image Loader
// (initialised by MyApplication).
package com.lidroid.xutils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils
{
    private int loadingImage;
    private int loadFailedImage;

    /**
     * The context is ignored here, unlike xUtils, which builds its own caches from it; loading and
     * caching go through Universal Image Loader's global instance.
     */
    public BitmapUtils(Context context)
    {
    }

    public void configDefaultLoadingImage(int resId)
    {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId)
    {
        loadFailedImage = resId;
    }

    public void display(ImageView imageView, String uri)
    {
        if (TextUtils.isEmpty(uri))
        {
            imageView.setImageResource(loadFailedImage);
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
