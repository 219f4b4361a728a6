/*
 * Robolectric tests of the scientific screen reached from MainActivity's menu. Setup opens skin
 * 3's screen in landscape and checks its class, view, status bar colour and the presence of the
 * "sin" key. The after helper then clears with AC and presses keys, and the tests check what the
 * display shows. Together they cover degree-based trigonometry, logarithms, factorials, constants,
 * the power operator, parentheses and the "Error" shown for results that are not finite numbers.
 */
package calculator.innovit.com.calculatrice;

import static calculator.innovit.com.calculatrice.Skins.display;
import static calculator.innovit.com.calculatrice.Skins.idle;
import static calculator.innovit.com.calculatrice.Skins.press;
import static calculator.innovit.com.calculatrice.Skins.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorSecondSkin;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorSkinEight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScientificTest {
    /**
     * Key tags hold the keys' HTML labels, so the power, square and e-power keys are found by
     * these strings.
     */
    private static final String POWER = "y<sup><small>x</small></sup>";
    private static final String SQUARE = "x<sup><small>2</small></sup>";
    private static final String EXP = "e<sup><small>x</small></sup>";

    private View keys;

    /**
     * Starts MainActivity on a skin, picks the scientific-view menu option, and returns the intent
     * it started without building that activity.
     */
    private static Intent scientificScreenOf(int skin) {
        MainActivity main = start(skin).get();
        shadowOf(main).clickMenuItem(R.id.normal_view_option);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Skin 3's scientific screen, turned to landscape as its manifest entry asks. */
    @Before
    public void openSkinThreeScientificScreen() {
        Intent intent = scientificScreenOf(3);
        assertEquals(ScientificCalculatorSecondSkin.class.getName(), intent.getComponent().getClassName());
        // Set before building the screen, so it is created in landscape, where its scientific keys
        // are shown.
        RuntimeEnvironment.setQualifiers("+land");
        Activity screen = Robolectric.buildActivity(ScientificCalculatorSecondSkin.class, intent).setup().get();
        idle();
        // The first child of the content frame is the view passed to setContentView.
        keys = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(keys instanceof ScientificCalculatorView);
        assertEquals(screen.getColor(R.color.colorPrimaryDarkSkin3), screen.getWindow().getStatusBarColor());
        assertNotNull(keys.findViewWithTag("sin"));
    }

    /**
     * Presses AC first, so each call starts from an empty expression whatever the previous call
     * left.
     */
    private String after(String... pressed) {
        press(keys, "AC");
        press(keys, pressed);
        return display(keys);
    }

    @Test
    public void eachSkinOpensItsOwnScreenAndBackReturns() {
        assertEquals(ScientificCalculatorSkinEight.class.getName(),
                scientificScreenOf(8).getComponent().getClassName());
        // The key view's context is the scientific activity itself, so back can be sent to it.
        Activity screen = (Activity) keys.getContext();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOperatorColumnIsStyledAsOperatorsInLandscape() {
        // In landscape, the "x" key has white text while digit keys keep black text.
        assertEquals(Color.WHITE, ((TextView) keys.findViewWithTag("x")).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) keys.findViewWithTag("7")).getCurrentTextColor());
    }

    @Test
    public void trigonometryTakesDegrees() {
        // Angles are in degrees: sin 30 and cos 60 give 0.5. cos 90 and tan 45 must show exactly 0
        // and 1.
        assertEquals("0.5", after("3", "0", "sin"));
        assertEquals("0.5", after("6", "0", "cos"));
        assertEquals("0", after("9", "0", "cos"));
        assertEquals("1", after("4", "5", "tan"));
    }

    @Test
    public void logarithmsPowersOfEAndOtherFunctions() {
        // log is base ten (log 100 = 2) and ln is natural (ln 1 = 0).
        assertEquals("2", after("1", "0", "0", "log"));
        assertEquals("0", after("1", "ln"));
        assertEquals("1", after("0", EXP));
        // 5! = 120, 12² = 144, 1/4 = 0.25, and |−5| = 5.
        assertEquals("120", after("5", "x!"));
        assertEquals("144", after("1", "2", SQUARE));
        assertEquals("0.25", after("4", "1/x"));
        assertEquals("5", after("5", "+/-", "|x|"));
    }

    @Test
    public void aFunctionActsOnTheLastNumberOnly() {
        // sin replaces only the 30 after the "+", giving 2+0.5, which "=" works out to 2.5.
        assertEquals("2+0.5", after("2", "+", "3", "0", "sin"));
        press(keys, "=");
        assertEquals("2.5", display(keys));
    }

    @Test
    public void constantsComeInAsTheLastNumber() {
        // π and e come in with eleven decimal places, and e replaces the 9 typed before it.
        assertEquals("3.14159265359", after("\u03c0"));
        assertEquals("2x2.71828182846", after("2", "x", "9", "e"));
    }

    @Test
    public void powerIsABinaryOperator() {
        // The power key shows as "^". 2^10 gives 1024, and a following "+" works out 2^3 = 8
        // first.
        assertEquals("2^10", after("2", POWER, "1", "0"));
        press(keys, "=");
        assertEquals("1024", display(keys));
        assertEquals("8+", after("2", POWER, "3", "+"));
    }

    @Test
    public void parenthesesGroupAndEqualsClosesAnOpenGroup() {
        // "()" opens a group when none is open, and closes and works out an open group: 3+4
        // becomes 7.
        assertEquals("2x(3+4", after("2", "x", "()", "3", "+", "4"));
        press(keys, "()");
        assertEquals("2x7", display(keys));
        press(keys, "=");
        assertEquals("14", display(keys));
        // An operator inside an open group also works out the group so far: 3+4 becomes 7 before
        // the "x".
        assertEquals("2x(7x", after("2", "x", "()", "3", "+", "4", "x"));
        // "=" closes the open group and then works out 2x7 = 14.
        assertEquals("14", after("2", "x", "()", "3", "+", "4", "="));
    }

    @Test
    public void resultsThatAreNotFiniteNumbersShowError() {
        // 1/0, ln(−5), 171! (beyond the largest double), 2.5!, (−5)! and an empty group each give
        // "Error".
        assertEquals("Error", after("0", "1/x"));
        assertEquals("Error", after("5", "+/-", "ln"));
        assertEquals("Error", after("1", "7", "1", "x!"));
        assertEquals("Error", after("2", ".", "5", "x!"));
        assertEquals("Error", after("5", "+/-", "x!"));
        assertEquals("Error", after("()", "()"));
        // A digit typed after "Error" replaces it.
        press(keys, "7");
        assertEquals("7", display(keys));
    }
}
