/*
 * Passes the Skin6 dark colour and the Skin7 primary colour to ScientificCalculator, for its two
 * bars.
 */
package calculator.innovit.com.calculatrice.scientific;

import calculator.innovit.com.calculatrice.R;

/**
 * The scientific screen for skin 7.
 */
public class ScientificCalculatorSixtSkin extends ScientificCalculator {
    public ScientificCalculatorSixtSkin() {
        super(R.color.colorPrimaryDarkSkin6, R.color.colorPrimarySkin7);
    }
}
