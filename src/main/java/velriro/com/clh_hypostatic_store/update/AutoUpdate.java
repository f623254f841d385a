package velriro.com.clh_hypostatic_store.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorbebex.shopex.app.dto.common.CheckClientVersionOut;

import velriro.com.clh_hypostatic_store.tool.MTools;

/** The forced update: called only when the server demands a newer version. */
public class AutoUpdate
{
    private static AutoUpdate instance;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AutoUpdate getInstance()
    {
        if (instance == null)
        {
            instance = new AutoUpdate();
        }
        return instance;
    }

    public String getVersionName(Context context)
    {
        String name = MTools.getVersionName(context);
        // versionName can be null; callers get "" instead.
        return name == null ? "" : name;
    }

    /** Compares dotted versions number by number, so "1.9" comes before "1.10"; a missing part counts as 0. */
    public static int compareVersions(String a, String b)
    {
        // Each part must be digits, spaces allowed around them; "1.2a" or an empty string makes
        // parseLong throw. "1.0" equals "1".
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            long m = i < x.length ? Long.parseLong(x[i].trim()) : 0;
            long n = i < y.length ? Long.parseLong(y[i].trim()) : 0;
            if (m != n)
            {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /** A dialog that cannot be dismissed; its button opens the download address and keeps it open. */
    public void checkUpdate(final Activity activity, final CheckClientVersionOut out)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 " + out.verCode + " 已发布，请下载更新后使用。")
                .setCancelable(false)
                .setPositiveButton("下载", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Set after show, since getButton returns null before it; unlike a listener given to the
        // builder, this one leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog stays up, so the app remains blocked after returning from the
                // browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(out.downloadUrl)));
            }
        });
    }
}
