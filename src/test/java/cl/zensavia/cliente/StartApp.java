/*
 * Builds the launcher activity against the stub server and, if it starts another activity at once,
 * builds that one from its intent. It then prints the shown screen's class and title. Finally it
 * walks the view tree depth first, printing each shown TextView's text and hint.
 */
package cl.zensavia.cliente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.zensavia.cliente.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The README's start: the host's part only. It opens the launcher activity against the web
 * service stand-in and prints the screen that shows and its texts.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.content.Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // Only the first started activity is followed; if the launcher starts none, the launcher
        // itself is printed.
        Activity shown = next == null ? launcher
                : Robolectric.buildActivity(Shadows.shadowOf(next).getIntentClass().asSubclass(Activity.class), next).setup().get();
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is true only when the view and all its ancestors are visible, so hidden tabs and
        // panels are skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // The hint goes in brackets after the text and is left out when it is null.
            System.out.println("  " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
