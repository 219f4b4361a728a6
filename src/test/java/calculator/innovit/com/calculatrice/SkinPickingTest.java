/*
 * Robolectric tests of how MainActivity changes and keeps skins. They open the navigation drawer
 * through the toolbar and pick a skin row, and send fake accelerometer events as shakes. They
 * check which view the calculator area shows, the bar colours, the skin a freshly built activity
 * restores, the one-time theme toast, and how back behaves with the drawer open.
 */
package calculator.innovit.com.calculatrice;

import static calculator.innovit.com.calculatrice.Skins.idle;
import static calculator.innovit.com.calculatrice.Skins.shown;
import static calculator.innovit.com.calculatrice.Skins.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkinPickingTest {

    /**
     * Clicks every ImageButton in the toolbar, the drawer toggle among them. Each call therefore
     * opens the drawer if it is closed and closes it if it is open.
     */
    private static void openDrawer(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static boolean drawerOpen(MainActivity activity) {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START);
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The values {30, 5, 9.8} are about 3.26 g, above the 2.7 g threshold, so each call is a shake
     * unless it is under half a second after the last one.
     */
    private static void shake(long timestampNanos) {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {30f, 5f, 9.8f}).setTimestamp(timestampNanos).build());
        idle();
    }

    @Test
    public void aSkinPickedInTheDrawerIsShownAndRestored() {
        // Built without saving a skin, so it shows the default skin's CalculatorView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof CalculatorView);
        openDrawer(activity);
        assertTrue(drawerOpen(activity));
        ArrayList<View> rows = new ArrayList<>();
        activity.findViewById(R.id.nav_view).findViewsWithText(rows, "Skin 5", View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();

        assertFalse(drawerOpen(activity));
        // Exactly one child shows that the old skin view was replaced, not stacked.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.calculator_area)).getChildCount());
        assertTrue(shown(activity) instanceof StyledCalculatorView);
        assertEquals(activity.getColor(R.color.colorPrimarySkin5),
                ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(activity.getColor(R.color.colorPrimaryDarkSkin5), activity.getWindow().getStatusBarColor());

        // A new activity restores skin 5 from the saved preference.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(restarted) instanceof StyledCalculatorView);
    }

    @Test
    public void theThemeTipShowsOncePerActivity() {
        MainActivity activity = start(2).get();
        openDrawer(activity);
        assertEquals(activity.getString(R.string.show_changetheme_tip), ShadowToast.getTextOfLatestToast());
        // Two more toggles close the drawer and then open it again. The drawer ends open, and the
        // toast count stays at one.
        openDrawer(activity);
        openDrawer(activity);
        assertTrue(drawerOpen(activity));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eachShakeWhileResumedMovesToTheNextSkinAndEightWrapsToOne() {
        // Added before the activity starts, so an accelerometer exists when the activity is built.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = start(7);
        // At 1 s, skin 7 moves to skin 8, shown as ScientificCalculatorView2.
        shake(1_000_000_000L);
        assertTrue(shown(controller.get()) instanceof ScientificCalculatorView2);
        // Only 0.1 s after the last shake, so it falls inside the 500 ms gap.
        shake(1_100_000_000L);
        assertTrue("a second jolt within half a second is the same shake",
                shown(controller.get()) instanceof ScientificCalculatorView2);
        // At 2 s, skin 8 wraps to skin 1, the AdCalculatorView.
        shake(2_000_000_000L);
        assertTrue(shown(controller.get()) instanceof AdCalculatorView);
        // A new activity also opens on skin 1, so the wrapped skin was saved.
        assertTrue(shown(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof AdCalculatorView);

        // While paused, a shake at 3 s leaves the skin unchanged.
        controller.pause();
        shake(3_000_000_000L);
        assertTrue(shown(controller.get()) instanceof AdCalculatorView);
    }

    @Test
    public void backClosesTheOpenDrawerThenFinishes() {
        MainActivity activity = start(2).get();
        openDrawer(activity);
        // The first back only closes the drawer; the second finishes the activity.
        activity.onBackPressed();
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
