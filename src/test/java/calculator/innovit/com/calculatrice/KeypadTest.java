/*
 * Robolectric tests of the basic keypad through the keys' tags. They chain digits and operators,
 * repeat "=", clear with AC, delete with the empty-tagged key, and use the decimal point, sign,
 * percent and division keys. Most run on skin 2; one repeats a sum and a product on all eight
 * skins. Each test checks the display, the history line or the saved history.
 */
package calculator.innovit.com.calculatrice;

import static calculator.innovit.com.calculatrice.Skins.display;
import static calculator.innovit.com.calculatrice.Skins.history;
import static calculator.innovit.com.calculatrice.Skins.press;
import static calculator.innovit.com.calculatrice.Skins.shown;
import static calculator.innovit.com.calculatrice.Skins.start;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /**
     * Starts MainActivity on the given skin and returns the view it shows.
     */
    private static View skin(int skin) {
        return shown(start(skin).get());
    }

    @Test
    public void newUserWorksOutASumOnSkinTwo() {
        View skin = skin(2);
        // 12+30 shows 42 and moves "12+30" to the history line. A second "=" adds 30 again: 42+30
        // = 72.
        press(skin, "1", "2", "+", "3", "0", "=");
        assertEquals("42", display(skin));
        assertEquals("12+30", history(skin));
        press(skin, "=");
        assertEquals("72", display(skin));
        press(skin, "AC");
        assertEquals("0", display(skin));
    }

    @Test
    public void everySkinAddsAndMultiplies() {
        for (int number = 1; number <= 8; number++) {
            View skin = skin(number);
            // The loop starts a fresh activity for each skin number from 1 to 8.
            press(skin, "7", "+", "5", "=");
            assertEquals("skin " + number, "12", display(skin));
            press(skin, "AC", "6", "x", "7", "=");
            assertEquals("skin " + number, "42", display(skin));
        }
        View classic = skin(6);
        // Skin 6 shows 7÷2 as 3.5, not as the whole-number quotient 3.
        press(classic, "7", "\u00f7", "2", "=");
        assertEquals("3.5", display(classic));
        View basic = skin(4);
        // On skin 4, 10% after a plus is 10% of 200: 200+20 = 220.
        press(basic, "2", "0", "0", "+", "1", "0", "%");
        assertEquals("220", display(basic));
    }

    @Test
    public void aSecondOperatorReplacesTheFirstAndAThirdWorksOutThePair() {
        View skin = skin(2);
        // The leading zero of "05" is dropped, and "-" replaces the "+" just typed, giving "5-3".
        press(skin, "0", "5", "+", "-", "3");
        assertEquals("5-3", display(skin));
        // A third operator works out the pair first: 5-3 = 2, followed by the new "x".
        press(skin, "x");
        assertEquals("2x", display(skin));
        press(skin, "4", "=");
        assertEquals("8", display(skin));
        press(skin, "AC", "1", "\u00f7", "1", "0", "0", "0", "0", "0", "=");
        // 1÷100000 is shown in Java's double notation, 1.0E-5.
        assertEquals("1.0E-5", display(skin));
        press(skin, "+", "2", "x");
        // "+" starts 1.0E-5+2, and "x" works that out as 2.00001.
        assertEquals("2.00001x", display(skin));
    }

    @Test
    public void equalsOnAPlainNumberKeepsIt() {
        View skin = skin(2);
        press(skin, "1", "2", "=");
        assertEquals("12", display(skin));
        press(skin, "=");
        assertEquals("12", display(skin));
    }

    @Test
    public void aNumberTakesOneDecimalPoint() {
        View skin = skin(2);
        // A second point in the same number is ignored. A point after an operator starts the next
        // number, as in ".2".
        press(skin, "1", ".", "5", ".", "+", ".", "2", ".");
        assertEquals("1.5+.2", display(skin));
        press(skin, "=");
        assertEquals("1.7", display(skin));
        // +/- flips the sign of 1.5, and the trailing point of "2." is kept as typed.
        press(skin, "AC", "1", ".", "5", "+/-", "+", "2", ".");
        assertEquals("-1.5+2.", display(skin));
    }

    @Test
    public void theEmptyKeyDeletesTheLastCharacter() {
        View skin = skin(2);
        // The key tagged "" removes the trailing "+". Two more presses empty "12", which shows
        // "0".
        press(skin, "1", "2", "+", "");
        assertEquals("12", display(skin));
        press(skin, "", "");
        assertEquals("0", display(skin));
    }

    @Test
    public void aSecondAcAlsoClearsTheHistoryLine() {
        View skin = skin(2);
        // The first AC clears only the display. The history line still holds "2+2" until the
        // second AC.
        press(skin, "2", "+", "2", "=", "AC");
        assertEquals("0", display(skin));
        assertEquals("2+2", history(skin));
        press(skin, "AC");
        assertEquals("", history(skin));
    }

    @Test
    public void plusMinusFlipsTheSign() {
        View skin = skin(2);
        press(skin, "1", "2", "+/-");
        assertEquals("-12", display(skin));
        press(skin, "+/-");
        assertEquals("12", display(skin));
    }

    @Test
    public void percentAloneOrAfterTimesIsAHundredth() {
        View skin = skin(2);
        // 50% is 0.5, and 200x10% is 200x0.1 = 20.
        press(skin, "5", "0", "%");
        assertEquals("0.5", display(skin));
        press(skin, "AC", "2", "0", "0", "x", "1", "0", "%");
        assertEquals("20", display(skin));
        // A lone single digit followed by % stays as typed.
        press(skin, "AC", "7", "%");
        assertEquals("7", display(skin));
        // 10% after a minus is 10% of -5, which is -0.5, so -5-(-0.5) = -4.5.
        press(skin, "AC", "5", "+/-", "-", "1", "0", "%");
        assertEquals("-4.5", display(skin));
    }

    @Test
    public void divisionByZeroLeavesTheDisplayAsTyped() {
        View skin = skin(2);
        // 5÷0 is left unevaluated, and the next expression after AC still works.
        press(skin, "5", "\u00f7", "0", "=");
        assertEquals("5\u00f70", display(skin));
        press(skin, "AC", "1", "+", "1", "=");
        assertEquals("2", display(skin));
    }

    @Test
    public void eachWorkedOutExpressionIsSavedToHistory() {
        View skin = skin(2);
        // Each "=" appends the expression and a ";" to the "history_commands" preference.
        press(skin, "1", "+", "2", "=", "AC", "3", "x", "4", "=");
        assertEquals("1+2;3x4;", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("history_commands", ""));
    }
}
