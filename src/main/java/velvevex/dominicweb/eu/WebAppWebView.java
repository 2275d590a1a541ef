/*
 * Extends WebView with asset page loading and one shared MediaPlayer that page scripts drive
 * through WebViewInterface. Pages are read as text from the webapp asset folder, and their
 * {@string/name} tokens are replaced by app string resources. They are then loaded with a base URL
 * in that folder. The sound methods share player and currentSoundFileName: the name decides
 * whether soundPlayOrPause restarts with a file or toggles pause. callJavascript posts script to
 * the UI thread because JavascriptInterface methods run on a background thread.
 */
package velvevex.dominicweb.eu;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebAppWebView extends WebView {

    Context context;

    public String currentSoundFileName;
    public MediaPlayer player;



    public WebAppWebView(Context context) {
        super(context);
        this.context = context;
    }

    public WebAppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WebAppWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }



    private String replaceStringResources(String source) {
        String packageNameAndroid = context.getPackageName();
        String finalString = source;

        while (finalString.contains("{@string/")) {

            int indexStart = finalString.indexOf("{@string/");
            int indexEnd = finalString.indexOf("}", indexStart) + 1;
            String resKey = finalString.substring(indexStart, indexEnd);


            String resName = resKey.replace("{@string/", "");
            resName = resName.replace("}", "");
            String newText = "@string/" + resName;


            // getIdentifier returns 0 when the app package has no string of that name.
            int id = getResources().getIdentifier(resName, "string", packageNameAndroid);
            if (id != 0) {
                newText = getResources().getString(id);
            }


            finalString = finalString.replace(resKey, newText);
        }
        return finalString;
    }


    /**
     * Reads UTF-8 text from inside APK ASSETS
     */
    public String readTextFile(String filePath) {

        filePath = filePath.replace("file:///android_asset/webapp/", "");
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int i;
        try {
            InputStream is = context.getAssets().open("webapp/" + filePath);

            System.out.println(is);


            try {
                i = is.read();
                while (i != -1) {
                    outputStream.write(i);
                    i = is.read();
                }
                is.close();
            } catch (IOException e) {
                Toast.makeText(context, "File missing", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(context, "File missing " + filePath, Toast.LENGTH_SHORT).show();
        }
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android. A
        // missing asset gives an empty string after the toast.
        return outputStream.toString();
    }


    public void soundStop()
    {
        if (this.player != null) {
            try {player.stop();}
            catch(Exception ex) {}
        }
        // Clearing the name makes the next soundPlayOrPause build a new player, even for the same
        // file.
        this.currentSoundFileName = "";
    }


    public void soundPlayOrPause(String soundFileName, String callbackWhenFinished)
    {
        try {
            Log.println(Log.ERROR, "RN", "XX-PlayingStart " + soundFileName);
            // A new player is built when none exists, the file differs or the name is empty.
            // Otherwise the call toggles: a playing sound pauses and a paused sound resumes.
            if ((this.player == null) || (!soundFileName.equals(this.currentSoundFileName)) || (this.currentSoundFileName.equals(""))) {

                // The old player is released before it is replaced so its native resources are
                // freed.
                if (this.player != null) {
                    this.player.release();
                    this.player = null;
                }
                this.player = new MediaPlayer();
                AssetFileDescriptor descriptor = context.getAssets().openFd("webapp/" + decodeFileName(soundFileName));
                this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                this.player.prepare();
                this.currentSoundFileName = soundFileName;
                this.player.start();

                // The callback is set only for a real script string, and callJavascript repeats
                // the same checks.
                if ((!"".equals(callbackWhenFinished)) && (!"undefined".equals(callbackWhenFinished)) && (callbackWhenFinished != null)) {
                    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            callJavascript(callbackWhenFinished);
                            // After completion the name is cleared and mp is released, so the next
                            // call for the same file builds a fresh player.
                            currentSoundFileName = "";
                            mp.release();
                        }
                    });
                }



                Log.println(Log.ERROR, "RN", "XX-Playing " + soundFileName);

            } else {
                if (this.player.isPlaying()) {
                    this.player.pause();
                } else {
                    this.player.start();
                }
            }
        } catch (IOException ex)
        {
            // On an asset or prepare failure the callback still fires, so the page gets its finish
            // signal even though the sound never played.
            this.currentSoundFileName = "";
            this.callJavascript(callbackWhenFinished);
            Log.println(Log.ERROR, "EX", "XX-soundPlayOrPause IO: " + ex.getMessage());
        } catch (Exception ex)
        {
            Log.println(Log.ERROR, "EX", "soundPlayOrPause: " + ex.getMessage());
        }

    }

    private String decodeFileName(String soundFileName)
    {
        return soundFileName;
    }


    /**
     * Returns the strings "true" or "false" for JavaScript, and no player or an error counts as
     * "false".
     */
    public String soundIsPlaying()
    {
        try {
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    return "true";
                } else {
                    return "false";
                }
            }
        }
        catch(Exception ex)
        {
            Log.println(Log.ERROR, "EX", "XX-soundIsPlaying: " + ex.getMessage());
        }

        return "false";
    }

    public void callJavascript(final String methodName)
    {
        if ((!"undefined".equals(methodName)) && (!"".equals(methodName))  && (methodName != null)) {
            try {
                // post runs the script on the view's UI thread, where evaluateJavascript must be
                // called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = findViewById(R.id.webview);

                        Log.println(Log.ERROR, "EX", "XX-JS-EVALUATE");

                        webView.evaluateJavascript(methodName, null);
                    }
                });
            } catch (Exception ex) {

                Log.println(Log.ERROR, "EX", "XX-callJavascript: " + ex.getMessage());

            }
        }
    }

    public void navigateToAssetsHtml(String fileName) {

        try {
            // This is queued before the load posted below, so the old page's Stop function runs
            // before the new page replaces it.
            this.callJavascript("Stop();");

            String fHtml = replaceStringResources(readTextFile("file:///android_asset/webapp/" + fileName));

            final String fFileNamePrefix;
            // Takes the directory part of the name including the slash: "lessons/a.html" gives
            // "lessons/", and "a.html" gives "".
            if (fileName.contains("/"))
            {
                fFileNamePrefix = fileName.substring(0, fileName.lastIndexOf("/") + 1);
            }
            else {
                fFileNamePrefix = "";
            }

            try {player.stop();}
            catch(Exception ex) {}

            this.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = findViewById(R.id.webview);

                    // Base URL lets relative links in the page resolve inside the assets folder
                    webView.loadDataWithBaseURL("file:///android_asset/webapp/" + fFileNamePrefix, fHtml, "text/html", "utf-8", null);
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "ERR " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.println(Log.ERROR, "ER", "XX-navigateToAssetsHtml: " + fileName + " : Exception: " + e.getMessage());

        }

    }

}
