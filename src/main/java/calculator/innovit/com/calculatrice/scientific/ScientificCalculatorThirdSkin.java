/*
 * Passes the Skin4 dark and primary colours to ScientificCalculator, for its status bar and action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 4.
 */
public class ScientificCalculatorThirdSkin extends ScientificCalculator {
    public ScientificCalculatorThirdSkin() {
        super(R.color.colorPrimaryDarkSkin4, R.color.colorPrimarySkin4);
    }
}
