/*
 * Passes the Skin6 dark and primary colours to ScientificCalculator, for its status bar and action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 6.
 */
public class ScientificCalculatorFifthSkin extends ScientificCalculator {
    public ScientificCalculatorFifthSkin() {
        super(R.color.colorPrimaryDarkSkin6, R.color.colorPrimarySkin6);
    }
}
