/*
 * Passes the Skin3 dark and primary colours to ScientificCalculator, for its status bar and action
 * bar.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 3.
 */
public class ScientificCalculatorSecondSkin extends ScientificCalculator {
    public ScientificCalculatorSecondSkin() {
        super(R.color.colorPrimaryDarkSkin3, R.color.colorPrimarySkin3);
    }
}
