package ui;

import android.content.Context;
import android.widget.TextView;

/**
 * What a CalculatorController needs from the skin view that hosts it.
 */
public interface CalculatorBinding {
    Context getcontext();

    TextView getdisplay();

    TextView getdisplayHistory();
}
