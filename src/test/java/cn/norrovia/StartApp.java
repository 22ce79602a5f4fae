/*
 * Runs the app's launch under Robolectric and writes each screen's view tree to standard output;
 * it reads the screens and asserts nothing. The test starts the splash activity through the shared
 * base, calls idle(), and prints the splash window. It then waits one second and builds whatever
 * activity the splash asked to start, using the recorded intent, and prints that window too. The
 * printer walks the views depth first and leaves out any view that is not VISIBLE, along with all
 * of its children.
 */
package cn.norrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.launch.ULSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way Android does, under Robolectric: the manifest's application, the
 * launcher splash activity, then the game activity it goes on to; prints what the screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        ActivityController<ULSplashActivity> splash = startSplash(true);
        idle();
        print("splash screen", splash.get().getWindow().getDecorView(), "");
        // The next started activity is read only after this second has passed; if the splash has
        // started none by then, next is null and the build below throws.
        idleFor(1000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // The class is loaded by name from the intent's component, so any Activity subclass the
        // splash chose gets built, and the same intent is passed so its extras are seen; setup()
        // takes it through create, start, resume and visible.
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        System.out.println("splash finished: " + splash.get().isFinishing() + ", then " + game.getClass().getName());
        print("game screen", game.getWindow().getDecorView(), "");
    }

    /**
     * The title header prints only on the outer call, because the recursive calls pass null; each
     * level of depth adds two spaces of indent.
     */
    private static void print(String title, View view, String indent) {
        if (title != null) {
            System.out.println("== " + title);
        }
        // INVISIBLE and GONE are treated alike: the method returns before printing, so the view's
        // whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof Spinner) {
            line += " [" + ((Spinner) view).getSelectedItem() + "]";
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text falls back to the hint: an empty EditText with hint "name" prints as
            // EditText "hint: name", and a missing hint prints "hint: null".
            line += " \"" + (text.length() > 0 ? text : "hint: " + ((TextView) view).getHint()) + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(null, ((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
