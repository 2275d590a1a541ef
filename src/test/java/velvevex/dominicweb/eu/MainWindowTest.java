/*
 * Robolectric tests start MainWindow from its launcher intent and check how it behaves: its
 * WebView settings, how its WebViewClient routes links, the back key, rotation, and the JavaScript
 * bridge registered under the name "Android". Before each test, start() builds a fresh activity
 * and sets every sound to last 100 ms, so a test can reach a sound's end by advancing the main
 * looper. The tests read results from the shadow WebView (last URL, last loaded data, last
 * evaluated JavaScript), from intents the activity started, and from toasts. The bridge returns
 * strings, so playback state is compared with "true" and "false".
 */
package velvevex.dominicweb.eu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /**
     * The start page. start() should leave it as the last loaded URL, and getContentOfAsset also
     * accepts it as a full URL.
     */
    static final String INDEX = "file:///android_asset/webapp/index.html";

    ActivityController<MainWindow> controller;
    MainWindow window;
    ShadowWebView web;
    WebViewInterface android;
    WebViewClient client;

    /** Starts the app as the launcher does; the sounds last 100 ms. */
    @Before
    public void start() {
        // MediaInfo(100, 0) gives every sound a 100 ms duration and no preparation delay, so
        // waiting 200 ms always passes the end of a sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Resolving the launch intent checks that the manifest names MainWindow as the launcher
        // activity. A null intent or a different class fails here, before any test runs.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("velvevex.dominicweb.eu");
        assertEquals(MainWindow.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the WebView has
        // its client, its bridge and its first page.
        controller = Robolectric.buildActivity(MainWindow.class, launch).setup();
        window = controller.get();
        web = shadowOf(window.webView);
        // The bridge comes from the name the page uses. If nothing is registered under "Android",
        // this is null and the first test's assertNotNull fails.
        android = (WebViewInterface) web.getJavascriptInterface("Android");
        client = web.getWebViewClient();
    }

    @Test
    public void startShowsIndexWithItsSettingsAndBridge() {
        assertTrue(window.getSupportActionBar().isShowing());
        WebSettings settings = window.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getAllowFileAccessFromFileURLs());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertNotNull(android);
        assertEquals(INDEX, web.getLastLoadedUrl());
    }

    @Test
    public void pageFinishedStopsTheSoundAndShowsTheTitle() {
        android.playOrPauseSound("beep.wav");
        // Robolectric does not finish loading pages, so the test calls the client callback
        // directly.
        client.onPageFinished(window.webView, INDEX);
        assertEquals("false", android.soundIsPlaying());
        assertEquals("", android.getCurrentSoundName());
        assertEquals(window.webView.getTitle(), window.getSupportActionBar().getTitle());
    }

    @Test
    public void assetLinksStayInTheViewAndOtherLinksGoToAnotherApp() {
        String page = "file:///android_asset/webapp/pages/strings.html";
        // An asset page returns true and loads in the same view, so no other app is asked to open
        // it.
        assertTrue(client.shouldOverrideUrlLoading(window.webView, page));
        assertEquals(page, web.getLastLoadedUrl());

        // A mailto link becomes an ACTION_SENDTO intent carrying the same URI.
        client.shouldOverrideUrlLoading(window.webView, "mailto:someone@example.com");
        Intent mail = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:someone@example.com"), mail.getData());

        // The second URL starts with the asset prefix but climbs out with "..", and the code still
        // hands it to another app as an outside link.
        for (String url : new String[] {"https://example.com/", "file:///android_asset/../secret"}) {
            assertTrue(client.shouldOverrideUrlLoading(window.webView, url));
            Intent view = shadowOf(window).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
        // Neither outside link replaced the page that was already shown.
        assertEquals(page, web.getLastLoadedUrl());
    }

    @Test
    public void linkWithNoAppToTakeItDoesNothing() {
        // With activity checking on, starting an intent that no app can handle throws. The test
        // expects that case to be absorbed, with nothing started and the start page still shown.
        shadowOf(window.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(window.webView, "https://example.com/"));
        assertNull(shadowOf(window).getNextStartedActivity());
        assertEquals(INDEX, web.getLastLoadedUrl());
    }

    @Test
    public void resourceOfAnHttpPageGoesToAnotherApp() {
        // Loading an http page first sets the view's current URL, and that URL decides how
        // onLoadResource treats the resource.
        window.webView.loadUrl("http://example.com/");
        client.onLoadResource(window.webView, "http://example.com/logo.png");
        Intent view = shadowOf(window).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/logo.png"), view.getData());
    }

    @Test
    public void backKeyCallsGUIBackAndKeepsTheWindow() {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The page's GUIBack() call is posted to the main looper, so the looper is idled before
        // the JavaScript is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("GUIBack();", web.getLastEvaluatedJavascript());
        assertFalse(window.isFinishing());
    }

    @Test
    public void turningTheDeviceKeepsThePageAndTheSound() {
        android.playOrPauseSound("beep.wav");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change shows the activity handles rotation itself rather
        // than being recreated. That is why the page and the playing sound survive.
        assertSame(window, controller.get());
        assertEquals(INDEX, web.getLastLoadedUrl());
        assertEquals("beep.wav", android.getCurrentSoundName());
        assertEquals("true", android.soundIsPlaying());
    }

    @Test
    public void getContentOfAssetReadsByNameOrUrlAndToastsAMissingFile() {
        String index = android.getContentOfAsset("index.html");
        assertTrue(index.contains("function GUIBack()"));
        // A full asset URL and a name relative to the webapp folder read the same file.
        assertEquals(index, android.getContentOfAsset(INDEX));
        // A missing file returns an empty string and shows a toast instead of throwing.
        assertEquals("", android.getContentOfAsset("pages/missing.html"));
        assertEquals("File missing pages/missing.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateToShowsThePageWithItsStringsUnderItsFolder() {
        android.playOrPauseSound("beep.wav");
        android.navigateTo("pages/strings.html");
        shadowOf(getMainLooper()).idle();
        assertEquals("false", android.soundIsPlaying());
        ShadowWebView.LoadDataWithBaseURL shown = web.getLastLoadDataWithBaseURL();
        // The base URL is the page's own folder, so relative links inside the page resolve next to
        // it.
        assertEquals("file:///android_asset/webapp/pages/", shown.baseUrl);
        // A reference to a string resource that does not exist stays in the text unchanged.
        assertEquals("<p>DominicWeb @string/no_such_string</p>\n", shown.data);
        // Stop() is the last JavaScript run after the page is shown.
        assertEquals("Stop();", web.getLastEvaluatedJavascript());
    }

    @Test
    public void navigateToAMissingPageToasts() {
        android.navigateTo("missing.html");
        assertEquals("File missing missing.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreKeptInTheAppPreferences() {
        android.saveSetting("volume", "7");
        assertEquals("7", android.getSetting("volume"));
        assertEquals("7", window.getSharedPreferences("app", Context.MODE_PRIVATE).getString("volume", null));
        // A key that was never saved reads as an empty string, not null.
        assertEquals("", android.getSetting("never saved"));
    }

    @Test
    public void toastIsShort() {
        android.toast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void sameSoundPausesThenResumesAndStopSoundClearsIt() {
        android.playOrPauseSound("beep.wav");
        assertEquals("beep.wav", android.getCurrentSoundName());
        assertEquals("true", android.soundIsPlaying());
        // Playing the same name again toggles pause and resume instead of restarting the sound.
        android.playOrPauseSound("beep.wav");
        assertEquals("false", android.soundIsPlaying());
        android.playOrPauseSound("beep.wav");
        assertEquals("true", android.soundIsPlaying());
        android.stopSound();
        assertEquals("false", android.soundIsPlaying());
        assertEquals("", android.getCurrentSoundName());
    }

    @Test
    public void soundEndRunsTheCallbackAndClearsTheName() {
        android.playOrPauseSound("beep.wav", "ended();");
        // 200 ms is twice the sound's 100 ms length. The second idle() runs the end callback
        // posted when playback completed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(getMainLooper()).idle();
        assertEquals("ended();", web.getLastEvaluatedJavascript());
        assertEquals("", android.getCurrentSoundName());
        // A page's undefined callback reaches the bridge as a new "undefined" string: no callback.
        android.playOrPauseSound("beep.wav", new String("undefined"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("ended();", web.getLastEvaluatedJavascript());
        // With no callback, the end of the sound runs no JavaScript and leaves the name set.
        assertEquals("beep.wav", android.getCurrentSoundName());
    }

    @Test
    public void soundThatCannotBeOpenedStillRunsTheCallback() {
        // A sound that cannot be opened still runs its callback and clears the name, so a page
        // waiting on the callback still gets it.
        android.playOrPauseSound("missing.wav", "ended();");
        shadowOf(getMainLooper()).idle();
        assertEquals("ended();", web.getLastEvaluatedJavascript());
        assertEquals("", android.getCurrentSoundName());
    }
}
