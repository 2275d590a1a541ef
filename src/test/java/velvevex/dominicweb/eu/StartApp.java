package velvevex.dominicweb.eu;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as the host, and prints what it shows. Not a
 * test: it runs only when named, with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // No intent is given, so the activity starts from a plain intent for MainWindow, not from
        // the launcher entry.
        MainWindow window = Robolectric.buildActivity(MainWindow.class).setup().get();
        System.out.println("URL loaded: " + shadowOf(window.webView).getLastLoadedUrl());
        System.out.println("Title: " + window.getTitle());
    }
}
