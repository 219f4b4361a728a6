/*
 * Passes the Skin2 dark and primary colours to ScientificCalculator, for its status bar and action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 2.
 */
public class ScientificCalculatorDefault extends ScientificCalculator {
    public ScientificCalculatorDefault() {
        super(R.color.colorPrimaryDarkSkin2, R.color.colorPrimarySkin2);
    }
}
