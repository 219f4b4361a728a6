/*
 * Robolectric tests of the history dialog on skin 2. Setup works out two expressions, opens the
 * history from the options menu, and checks the tip toast and both rows. Each test then swipes a
 * row to open or delete it, or presses clear and close. It then checks the dialog, the calculator
 * display and the "history_commands" preference that the rows come from.
 */
package calculator.innovit.com.calculatrice;

import static calculator.innovit.com.calculatrice.Skins.display;
import static calculator.innovit.com.calculatrice.Skins.idle;
import static calculator.innovit.com.calculatrice.Skins.press;
import static calculator.innovit.com.calculatrice.Skins.shown;
import static calculator.innovit.com.calculatrice.Skins.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryDialogTest {
    private MainActivity activity;
    private AlertDialog dialog;
    private SwipeMenuListView list;

    @Before
    public void workOutTwoExpressionsAndOpenTheHistory() {
        activity = start(2).get();
        // Each "=" stores its expression. The AC after it starts the next expression from an empty
        // display.
        press(shown(activity), "1", "+", "2", "=", "AC", "3", "x", "4", "=", "AC");
        shadowOf(activity).clickMenuItem(R.id.history_option);
        idle();
        assertEquals(activity.getString(R.string.show_history_tip), ShadowToast.getTextOfLatestToast());
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        list = dialog.findViewById(R.id.history_list_view);
        // Rows keep the order the expressions were worked out in, oldest first.
        assertEquals("1+2", list.getAdapter().getItem(0));
        assertEquals("3x4", list.getAdapter().getItem(1));
    }

    /** Swipes the row to the left and taps the menu item it reveals. */
    private void swipeAndTap(int row, int item) {
        View rowView = list.getChildAt(row);
        // The vertical middle of the row, so both touch events land on it.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down near the right edge and an up near the left edge 50 ms later make a leftward
        // swipe, which opens the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
        ((ViewGroup) list.getChildAt(row)).getChildAt(1 + item).performClick();
        idle();
    }

    /**
     * The saved history string, each entry followed by ";", or "" when nothing is saved.
     */
    private static String stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("history_commands", "");
    }

    @Test
    public void openWorksTheEntryOutAgainInTheSkinInUse() {
        // Row 1 is "3x4", so opening it closes the dialog and shows 12.
        swipeAndTap(1, 0);
        assertFalse(dialog.isShowing());
        assertEquals("12", display(shown(activity)));
    }

    @Test
    public void deleteRemovesTheRowAndTheStoredEntry() {
        // Deleting row 0, "1+2", leaves only "3x4;" stored and one row in the list.
        swipeAndTap(0, 1);
        assertEquals("3x4;", stored());
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        assertEquals("3x4", rows.getItem(0));
    }

    @Test
    public void clearEmptiesTheListAndCloseDismisses() {
        dialog.findViewById(R.id.clear).performClick();
        // After clear, only the separator is stored, and any rows left must be blank.
        assertEquals(";", stored());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals("", list.getAdapter().getItem(i));
        }
        dialog.findViewById(R.id.close).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openingTheBlankRowLeftByClearOnlyClosesTheDialog() {
        dialog.findViewById(R.id.clear).performClick();
        idle();
        // After clear, row 0 is blank. Opening it closes the dialog and leaves the display at "0".
        swipeAndTap(0, 0);
        assertFalse(dialog.isShowing());
        assertEquals("0", display(shown(activity)));
    }
}
