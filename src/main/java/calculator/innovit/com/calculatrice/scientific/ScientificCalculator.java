package calculator.innovit.com.calculatrice.scientific;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import calculator.innovit.com.calculatrice.R;
import calculator.innovit.com.calculatrice.ScientificCalculatorView;

/**
 * The scientific screen that MainActivity opens for skin 1: a ScientificCalculatorView, which shows
 * its scientific keys in landscape, under the skin's status bar and action bar colours. The other
 * skins' screens differ only by those two colours.
 */
public class ScientificCalculator extends AppCompatActivity {
    private final int statusBarColor;
    private final int actionBarColor;

    public ScientificCalculator() {
        this(R.color.colorPrimaryDarkWhite, R.color.colorPrimaryWhite);
    }

    protected ScientificCalculator(int statusBarColor, int actionBarColor) {
        this.statusBarColor = statusBarColor;
        this.actionBarColor = actionBarColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ScientificCalculatorView(this));
        getWindow().setStatusBarColor(getResources().getColor(statusBarColor));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(actionBarColor)));
    }
}
