/*
 * Exposes a bridge to page scripts as the "Android" object. Each method here is callable from
 * JavaScript. It either forwards to WebAppWebView for assets, navigation and sound, or it reads
 * and writes the private "app" SharedPreferences.
 */
package velvevex.dominicweb.eu;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebViewInterface {
    Context context;
    WebAppWebView mWebView;

    /** Instantiate the interface and set the context */
    WebViewInterface(Context c, WebAppWebView webview) {
        // Called once from MainWindow before the first page loads, and it replaces the view's
        // player and name so sound state starts empty.
        context = c;
        mWebView = webview;
        mWebView.player = new MediaPlayer();
        mWebView.currentSoundFileName = "";
    }

    @JavascriptInterface
    public String getCurrentSoundName()
    {
        // Holds the file name from the last play that started a new player, or "" after a stop, a
        // finish or a failure.
        return mWebView.currentSoundFileName;
    }


    @JavascriptInterface
    public String soundIsPlaying()
    {
        return mWebView.soundIsPlaying();
    }


    @JavascriptInterface
    public String getContentOfAsset(String fileName) {
        return mWebView.readTextFile(fileName);
    }


    @JavascriptInterface
    public void navigateTo(String fileName) {
        mWebView.navigateToAssetsHtml(fileName);
    }


    @JavascriptInterface
    public void saveSetting(String key, String value) {
        // Values are stored as strings in the private "app" preferences.
        // commit writes synchronously before returning.
        SharedPreferences pref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);

        edit.commit();
    }

    @JavascriptInterface
    public String getSetting(String key) {
        SharedPreferences pref = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Keys that were never saved return an empty string.
        return pref.getString(key, "");
    }


    /** Show a toast from the web page */
    @JavascriptInterface
    public void toast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void stopSound() {
        mWebView.soundStop();
    }


    @JavascriptInterface
    public void playOrPauseSound(String soundFileName) {
        // Passes an empty callback, which soundPlayOrPause and callJavascript treat as no
        // callback.
        playOrPauseSound(soundFileName, "");
    }


    @JavascriptInterface
    public void playOrPauseSound(String soundFileName, String callbackWhenFinished) {

        mWebView.soundPlayOrPause(soundFileName, callbackWhenFinished);
    }

}
