/*
 * Passes the Skin8 primary colour to ScientificCalculator for both its status bar and its action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 8.
 */
public class ScientificCalculatorSkinEight extends ScientificCalculator {
    public ScientificCalculatorSkinEight() {
        super(R.color.colorPrimarySkin8, R.color.colorPrimarySkin8);
    }
}
