/*
 * Helpers shared by the calculator tests. start saves the skin before building MainActivity, so
 * onCreate reads it, then drains the main looper. press and display both go through the view that
 * shown returns from calculator_area. After each key, press idles the looper so posted work
 * finishes before the next key.
 */
package calculator.innovit.com.calculatrice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.CalculatorBinding;

/**
 * Test helpers: MainActivity started on a saved skin, and keys pressed on the skin it shows.
 */
final class Skins {
    private Skins() {
    }

    static void saveSkin(int skin) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString(context.getString(R.string.saved_theme), "skin" + skin).commit();
    }

    static ActivityController<MainActivity> start(int skin) {
        saveSkin(skin);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task waiting on the main looper, including posted UI updates and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup shown(MainActivity activity) {
        // The skin view is the first child of calculator_area.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.calculator_area)).getChildAt(0);
    }

    static void press(View skin, String... keys) {
        for (String key : keys) {
            // findViewWithTag gives null for an unknown tag, so a misspelled key fails here with a
            // NullPointerException.
            skin.findViewWithTag(key).performClick();
            idle();
        }
    }

    static String display(View skin) {
        // Every skin view is expected to implement CalculatorBinding; the cast fails for any other
        // view.
        return ((CalculatorBinding) skin).getdisplay().getText().toString();
    }

    static String history(View skin) {
        return ((CalculatorBinding) skin).getdisplayHistory().getText().toString();
    }
}
