/*
 * Generic web screen: it reads optional title and url extras from the starting Intent, keeps the
 * default action-bar title when the title is empty, and loads nothing when the url is absent.
 */
package velriro.com.clh_hypostatic_store.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import velriro.com.clh_hypostatic_store.R;

/** Shows the page at extra "url", titled with extra "titleTextView" when given. */
public class PayWebActivity extends BaseFlingRightActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("titleTextView");
        if (!TextUtils.isEmpty(title))
        {
            getSupportActionBar().setTitle(title);
        }
        setContentView(R.layout.pay_web_activity);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webview.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url))
        {
            webview.loadUrl(url);
        }
    }
}
