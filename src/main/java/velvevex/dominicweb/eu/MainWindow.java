/*
 * Shows a bundled web app from the APK assets in one WebAppWebView. onCreate enables JavaScript
 * and storage, exposes a WebViewInterface to page scripts as "Android", installs a WebViewClient
 * and loads webapp/index.html. The client keeps asset links in the view and sends other links to
 * outside activities. Each finished page stops sound and sets the window title.
 */
package velvevex.dominicweb.eu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MainWindow extends AppCompatActivity {


    public WebAppWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_window);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);

        // Registered before the first load so that page's scripts can call it; the constructor
        // also gives the view a fresh MediaPlayer and an empty sound name.
        webView.addJavascriptInterface(new WebViewInterface(this, webView), "Android");

        /* Control links clicking on the webview */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every path returns true, so the WebView never loads a link on its own; only
                // links accepted by isAssetUrl are loaded back into it.
                if (isAssetUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    // mailto links get a compose intent, and all other schemes get a view intent.
                    if (url.startsWith("mailto")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (webView.getUrl().startsWith("http")) {
                    webView.stopLoading();
                    webView.reload();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                if (webView.getUrl().startsWith("mailto")) {
                    webView.stopLoading();
                    webView.reload();
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                } else {
                    super.onLoadResource(view, url);
                }
            }

            // Each finished load first stops the sound left playing by the previous page.
            @Override
            public void onPageFinished(WebView view, String url) {
                ((WebAppWebView)view).soundStop();
                setTitle(webView.getTitle());
                super.onPageFinished(view, url);
            }

        });

        String urlToLoad = "file:///android_asset/webapp/index.html";

        webView.loadUrl(urlToLoad);
    }

    private static boolean isAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && path != null
                && path.startsWith("/android_asset/")
                && !uri.getPathSegments().contains("..");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity and the page's GUIBack function
        // decides what back does.
        webView.callJavascript("GUIBack();");

    }


}
