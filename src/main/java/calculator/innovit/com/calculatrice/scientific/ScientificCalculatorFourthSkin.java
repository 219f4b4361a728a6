/*
 * Passes the Skin5 dark and primary colours to ScientificCalculator, for its status bar and action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 5.
 */
public class ScientificCalculatorFourthSkin extends ScientificCalculator {
    public ScientificCalculatorFourthSkin() {
        super(R.color.colorPrimaryDarkSkin5, R.color.colorPrimarySkin5);
    }
}
