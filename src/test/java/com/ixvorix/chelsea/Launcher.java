package com.ixvorix.chelsea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): starts the backend stand-in, then the app's launcher, WelcomeActivity, in its host
 * (Robolectric), and prints what the screen shows as the app moves on. Not a test: the default test run leaves it out.
 */
public class Launcher extends StadiaTest {

    @Test
    public void launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, destination(welcome, R.id.navigation_host_welcome));
        // Stops as soon as the splash screen is left or another activity has been started,
        // whichever comes first. Peeking leaves the intent queued, so the read below still gets
        // it.
        waitFor(() -> !"splashscreenFragment".equals(destination(welcome, R.id.navigation_host_welcome))
                || shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // No started activity means the app stayed in the welcome flow, so that screen is printed
        // instead of the home.
        if (next == null) {
            show(welcome, destination(welcome, R.id.navigation_host_welcome));
        } else {
            // The home is built from the intent the welcome flow started, so it receives what that
            // flow put in it.
            StadiaHome home = Robolectric.buildActivity(StadiaHome.class, next).setup().get();
            waitFor(() -> true);
            show(home, destination(home, R.id.navigation_host_main));
        }
    }

    private static void show(Activity activity, String destination) {
        System.out.println("== " + activity.getClass().getSimpleName() + " / " + destination);
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
    }
}
