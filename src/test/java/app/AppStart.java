/*
 * Drives the app from its launcher activity through up to five screens and prints what each one
 * shows. For each activity it advances the main looper in small steps until that activity starts
 * another one. It then dumps the activity's view tree with print and builds the next activity from
 * the captured intent. The walk ends when no intent arrives within the wait.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rockettv.rockettvbox.view.activity.VpnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AppConfig;

/**
 * Starts the app's launcher under Robolectric against the stand-in servers (README) and prints
 * what each screen shows. Run with: mvn -B test -Dtest=AppStart [-Dpanel.url=http://host:port/]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // When the system property is set, it replaces the panel address before any activity is
        // created; otherwise the current value is kept.
        AppConfig.panelUrl = System.getProperty("panel.url", AppConfig.panelUrl);
        Activity activity = Robolectric.buildActivity(VpnActivity.class).setup().get();
        for (int screen = 0; activity != null && screen < 5; screen++) {
            Intent next = null;
            // Each round runs 100 ms of looper time plus a 10 ms real sleep, so one screen gets up
            // to about 20 s of simulated time. The real sleep gives work on other threads
            // wall-clock time to progress.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
            print(activity.getWindow().getDecorView());
            // The next activity is built from the intent's component class and from the intent
            // itself, so its extras reach the new screen. A null intent ends the outer loop.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with its
     * children. An AdapterView with an adapter prints each item's toString instead of its
     * children. A TextView, which includes buttons and edit fields, prints its text, or its hint
     * in brackets when the text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("  - " + list.getAdapter().getItem(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
