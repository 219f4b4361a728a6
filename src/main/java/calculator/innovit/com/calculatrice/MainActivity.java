/*
 * Hosts one of eight calculator skins inside the calculator_area layout and keeps the status bar,
 * toolbar and drawer header colours matched to it. A skin is chosen from the navigation drawer, by
 * a shake while the activity is resumed, or at start-up from the name stored in the activity's
 * private preferences. Each path sets skinIndex and builds a fresh view into that skin's field,
 * and the drawer and shake paths also save the skin name. The options menu uses skinIndex to open
 * a matching scientific activity, or opens a history dialog that reads a ';'-separated list from
 * the default shared preferences and replays or deletes entries through the current skin's view.
 */
package calculator.innovit.com.calculatrice;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import calculator.innovit.com.calculatrice.scientific.ScientificCalculator;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorDefault;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorFifthSkin;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorFourthSkin;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorSecondSkin;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorSixtSkin;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorSkinEight;
import calculator.innovit.com.calculatrice.scientific.ScientificCalculatorThirdSkin;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.navigation.NavigationView;

/**
 * The activity is its own drawer item listener, so onCreate registers it with the NavigationView
 * and drawer taps arrive in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * One field per skin. Switching assigns only the field of the skin being shown, and the
     * history dialog reaches through that field to the view's display and expression evaluator.
     * Nothing shown sets these back to null, so a field keeps its last view after that view leaves
     * the layout.
     */
    CalculatorView skinTwoView;
    AdCalculatorView skinOneView;
    ScientificCalculatorView skinThreeView;
    BasicCalculatorView2 skinFourView;
    StyledCalculatorView skinFiveView;
    ClassicCalculatorView skinSixView;
    BasicCalculatorView skinSevenView;
    ScientificCalculatorView2 skinEightView;
    private DrawerLayout drawer;
    /**
     * Number 1 to 8 of the skin on screen, or 0 when onCreate matched no saved name. cycleSkin
     * steps it forward and onOptionsItemSelected maps it to a scientific activity.
     */
    private int skinIndex;
    /**
     * Limits the drawer tip toast to one per activity instance. It is not persisted, so a
     * recreated activity shows the tip again.
     */
    private boolean toastShown = false;

    private ShakeDetector shakeDetector;
    /**
     * True between onResume and onPause. cycleSkin returns at once while it is false.
     */
    private boolean resumed;
    /**
     * Activity-private preferences (getPreferences) that hold the saved skin name. History is kept
     * in the default shared preferences instead, which is a separate file.
     */
    SharedPreferences preferences ;

    /**
     * Every skin item runs the same steps. It records the index, clears calculator_area, adds a
     * new view of that skin so nothing the previous view showed carries over, and recolours the
     * status bar, toolbar and drawer header. It then stores the skin name under the saved_theme
     * key. An id that matches no skin changes nothing, but the drawer still closes.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        Editor editor ;
        String saved_theme ;
        int id = menuItem.getItemId();
        if(id == R.id.skin2) {
            skinIndex = 2;
            // Removing all views before adding keeps a single calculator in the area. Without it,
            // the new skin would be added alongside the old one.
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinTwoView = new CalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinTwoView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            // The status bar takes the darker colour of the skin's pair and the toolbar the
            // primary one.
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin2));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin2));
            toolbar.setBackground(top_drawable);
            // The header is looked up from the activity here, whereas onCreate reaches it through
            // the navigation view's header view.
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin2);
            // commit() writes synchronously, so the name is stored before the drawer closes.
            // onCreate reads it back on the next start to rebuild the same skin.
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin2");
            editor.commit();
        }else if (id == R.id.skin1){
            // Skin 1 pairs AdCalculatorView with the white colours and the unnumbered side_nav_bar
            // header drawable.
            skinIndex = 1;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinOneView = new AdCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinOneView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkWhite));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryWhite));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);
            editor.putString(saved_theme, "skin1");
            editor.commit();
        }else if (id == R.id.skin3){
            skinIndex = 3;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinThreeView = new ScientificCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinThreeView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin3));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin3));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin3);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin3");
            editor.commit();
        }else if (id == R.id.skin4){
            skinIndex = 4;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinFourView = new BasicCalculatorView2(this);
            rl.removeAllViews();
            rl.addView(skinFourView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin4));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin4));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin4);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin4");
            editor.commit();
        }else if (id == R.id.skin5){
            skinIndex = 5;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinFiveView = new StyledCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinFiveView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin5));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin5));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin5);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin5");
            editor.commit();
        }else if (id == R.id.skin6){
            skinIndex = 6;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinSixView = new ClassicCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinSixView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin6));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin6);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin6");
            editor.commit();
        }else if (id == R.id.skin7){
            skinIndex = 7;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinSevenView = new BasicCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinSevenView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin7));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin7);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin7");
            editor.commit();
        }else if (id == R.id.skin8){
            skinIndex = 8;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinEightView = new ScientificCalculatorView2(this);
            rl.removeAllViews();
            rl.addView(skinEightView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin8));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin8);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin8");
            editor.commit();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true reports the selection as handled, so the NavigationView marks the item as
        // selected.
        return true;
    }

    // Switches to the next skin, wrapping around after the eighth one
    private void cycleSkin() {

        Editor editor ;
        String saved_theme ;
        // A shake that arrives between onPause and onResume leaves both the layout and the saved
        // skin unchanged.
        if (!resumed)
            return;
        // Indices 1 to 7 step to the next skin. 8 or anything larger, and 0 before any skin was
        // shown, go to skin 1 in the else branch.
        if (skinIndex > 0 && skinIndex < 8) {
            // After the increment, skinIndex is 2 to 8, so exactly one branch below runs. For
            // example, 7 becomes 8 and builds ScientificCalculatorView2, and the next shake then
            // takes the else branch back to skin 1.
            skinIndex = skinIndex + 1;
            if(skinIndex == 2) {
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinTwoView = new CalculatorView(this);
                rl.removeAllViews();
                rl.addView(skinTwoView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin2));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin2));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin2);
                // Saving the name here, as the drawer does, makes a skin reached by shaking
                // survive a restart.
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin2");

                editor.commit();
            }else if(skinIndex == 3) {
                skinIndex = 3;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinThreeView = new ScientificCalculatorView(this);
                rl.removeAllViews();
                rl.addView(skinThreeView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin3));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin3));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin3);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin3");
                editor.commit();
            }else if(skinIndex == 4) {
                skinIndex = 4;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinFourView = new BasicCalculatorView2(this);
                rl.removeAllViews();
                rl.addView(skinFourView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin4));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin4));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin4);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin4");
                editor.commit();
            }else if(skinIndex == 5) {
                skinIndex = 5;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinFiveView = new StyledCalculatorView(this);
                rl.removeAllViews();
                rl.addView(skinFiveView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin5));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin5));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin5);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin5");
                editor.commit();
            }else if(skinIndex == 6) {
                skinIndex = 6;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinSixView = new ClassicCalculatorView(this);
                rl.removeAllViews();
                rl.addView(skinSixView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin6));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin6);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin6");
                editor.commit();
            }else if(skinIndex == 7) {
                skinIndex = 7;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinSevenView = new BasicCalculatorView(this);
                rl.removeAllViews();
                rl.addView(skinSevenView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin7));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin7);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin7");
                editor.commit();
            } else if(skinIndex == 8) {
                skinIndex = 8;
                RelativeLayout rl = findViewById(R.id.calculator_area);
                skinEightView = new ScientificCalculatorView2(this);
                rl.removeAllViews();
                rl.addView(skinEightView);
                Toolbar toolbar = findViewById(R.id.toolbar);
                // On this path the status bar takes colorPrimarySkin8, the same colour as the
                // toolbar.
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimarySkin8));
                Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin8));
                toolbar.setBackground(top_drawable);
                LinearLayout header = findViewById(R.id.nav_header);
                header.setBackgroundResource(R.drawable.side_nav_bar_skin8);
                editor = this.getPreferences(MODE_PRIVATE).edit();
                saved_theme = getString(R.string.saved_theme);

                editor.putString(saved_theme, "skin8");
                editor.commit();
            }
        } else {
            // Wrap-around and first-shake case: AdCalculatorView with the white colours and the
            // plain side_nav_bar header.
            skinIndex = 1;
            RelativeLayout rl = findViewById(R.id.calculator_area);
            skinOneView = new AdCalculatorView(this);
            rl.removeAllViews();
            rl.addView(skinOneView);
            Toolbar toolbar = findViewById(R.id.toolbar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkWhite));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryWhite));
            toolbar.setBackground(top_drawable);
            LinearLayout header = findViewById(R.id.nav_header);
            header.setBackgroundResource(R.drawable.side_nav_bar);
            editor = this.getPreferences(MODE_PRIVATE).edit();
            saved_theme = getString(R.string.saved_theme);

            editor.putString(saved_theme, "skin1");
            editor.commit();
        }

    }

    /**
     * Converts density-independent pixels to pixels with the device's display metrics and
     * truncates to int. For example, 90 dp at a density of 2.0 gives 180 px, and at 1.5 gives 135
     * px. Used for the widths of the swipe buttons in the history list.
     */
    private int dpToPixels(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getApplicationContext().getResources().getDisplayMetrics());
    }

    /**
     * Builds the screen in this order: content view, toolbar as action bar, drawer listener,
     * fullscreen settings, the saved skin, drawer toggle, shake detector, then back handling. The
     * skin block has to follow setContentView because it fills calculator_area and colours the
     * toolbar and header found in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.fabBar);
        // handle calculator components
        final  RelativeLayout rl = findViewById(R.id.calculator_area);
        // Same file that the drawer and cycleSkin write the skin name to, so their choice is read
        // back here.
        preferences = this.getPreferences(MODE_PRIVATE);


        // The fallback is the text of the key's own string resource. If nothing is stored and that
        // text matches none of the eight names below, no skin view is added and skinIndex stays 0.
        String default_theme = getResources().getString(R.string.saved_theme);
        String saved_theme = preferences.getString(getString(R.string.saved_theme), default_theme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header lives inside the navigation view, so it is reached through getHeaderView(0),
        // the first header that view holds.
        View headerview = navigationView.getHeaderView(0);
        final LinearLayout header = headerview.findViewById(R.id.nav_header);
        // FLAG_FULLSCREEN plus the per-version calls hide the status bar. API 30 and later use the
        // insets controller. Older versions use system UI flags with sticky immersive mode, where
        // a swipe shows the bars only briefly.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = getWindow().getInsetsController();
            controller.hide(WindowInsets.Type.statusBars());
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // Unlike the drawer and shake paths, start-up adds the view without clearing the area
        // first, and it does not write the name back because it was just read.
        if(saved_theme.equals("skin2")) {
            skinIndex = 2;
            skinTwoView = new CalculatorView(this);
            rl.addView(skinTwoView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin2);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin2));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin2));
            toolbar.setBackground(top_drawable);
        } else if(saved_theme.equals("skin1")) {
            skinIndex = 1;
            skinOneView = new AdCalculatorView(this);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rl.addView(skinOneView);
            header.setBackgroundResource(R.drawable.side_nav_bar);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkWhite));
            Drawable top_drawable2 = new ColorDrawable(getResources().getColor(R.color.colorPrimaryWhite));
            toolbar.setBackground(top_drawable2);
        }else if(saved_theme.equals("skin3")) {
            skinIndex = 3;
            skinThreeView = new ScientificCalculatorView(this);
            rl.addView(skinThreeView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin3);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin3));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin3));
            toolbar.setBackground(top_drawable);
        } else if(saved_theme.equals("skin4")) {
            skinIndex = 4;
            skinFourView = new BasicCalculatorView2(this);
            rl.addView(skinFourView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin4);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin4));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin4));
            toolbar.setBackground(top_drawable);
        } else if(saved_theme.equals("skin5")) {
            skinIndex = 5;
            skinFiveView = new StyledCalculatorView(this);
            rl.addView(skinFiveView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin5);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin5));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin5));
            toolbar.setBackground(top_drawable);
        }else if(saved_theme.equals("skin6")) {
            skinIndex = 6;
            skinSixView = new ClassicCalculatorView(this);
            rl.addView(skinSixView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin6);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin6));
            toolbar.setBackground(top_drawable);
        }else if(saved_theme.equals("skin7")) {
            skinIndex = 7;
            skinSevenView = new BasicCalculatorView(this);
            rl.addView(skinSevenView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin7);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarkSkin6));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin7));
            toolbar.setBackground(top_drawable);
        }else if(saved_theme.equals("skin8")) {
            skinIndex = 8;
            skinEightView = new ScientificCalculatorView2(this);
            rl.addView(skinEightView);
            header.setBackgroundResource(R.drawable.side_nav_bar_skin8);
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimarySkin8));
            Drawable top_drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimarySkin8));
            toolbar.setBackground(top_drawable);
        }

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. The subclass adds a tip
        // toast that shows only on the first open of this instance, guarded by toastShown.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!toastShown) {
                    toastShown = true;
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.show_changetheme_tip), Toast.LENGTH_LONG).show();
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle icon to match whether the drawer is currently open or closed.
        toggle.syncState();

        shakeDetector = new ShakeDetector(this);
        // Each shake the detector reports calls cycleSkin, which acts only while resumed is true.
        shakeDetector.setOnShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                cycleSkin();
            }
        });

        // Created enabled, so this callback receives back presses first for as long as it stays
        // enabled.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event

                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    // With the drawer open, back only closes it and the activity stays.
                    drawer.closeDrawer(GravityCompat.START);
                }else {
                    // Disabling the callback before dispatching again lets the dispatcher fall
                    // through to the next handler, normally finishing the activity. Otherwise the
                    // call would come straight back here. Nothing shown re-enables it, so later
                    // back presses skip the drawer check.
                    this.setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
        // Passing the activity as owner ties the callback to its lifecycle, so it is removed when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scrolling, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    /**
     * The scientific option starts one activity per skinIndex from 1 to 8; for any other index it
     * returns the superclass result and starts nothing. The history option opens a dialog over the
     * stored expressions. Every other path ends in the superclass call at the bottom.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.normal_view_option) {
            // The activity class names are offset by one from the index. For example, skinIndex 4
            // opens ScientificCalculatorThirdSkin and skinIndex 2 opens
            // ScientificCalculatorDefault.
            if(skinIndex == 1)
                i = new Intent(this, ScientificCalculator.class);
            else if(skinIndex == 2)
                i = new Intent(this, ScientificCalculatorDefault.class);
            else if(skinIndex == 3)
                i = new Intent(this, ScientificCalculatorSecondSkin.class);
            else if(skinIndex == 4)
                i = new Intent(this, ScientificCalculatorThirdSkin.class);
            else if(skinIndex == 5)
                i = new Intent(this, ScientificCalculatorFourthSkin.class);
            else if(skinIndex == 6)
                i = new Intent(this, ScientificCalculatorFifthSkin.class);
            else if(skinIndex == 7)
                i = new Intent(this, ScientificCalculatorSixtSkin.class);
            else if(skinIndex == 8)
                i = new Intent(this, ScientificCalculatorSkinEight.class);
            else return super.onOptionsItemSelected(item);
            this.startActivity(i);
        }else if (id == R.id.history_option) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.show_history_tip), Toast.LENGTH_LONG).show();
            // History is read from the default shared preferences, not from the activity-private
            // file that holds the skin name.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String history_commands = preferences.getString(getString(R.string.history), "");
            System.out.println("history commands : "+history_commands);
            // Drops one leading separator so the list does not start with a blank row, and split
            // discards trailing empty strings. For example, ";1+2;3*4;" becomes ["1+2", "3*4"]. An
            // empty or ";" value gives one empty string, shown as a single blank row.
            history_commands = history_commands.replaceFirst("^;","");
            final String[] history = history_commands.split(";");

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            // Inflated without a parent because the dialog provides the container. The list and
            // both buttons are looked up in this view.
            View alertLayout = inflater.inflate(R.layout.dialog_history, null);

            builder.setView(alertLayout);

            // A plain TextView stands in for the dialog title, giving a dark grey band with
            // centred white text.
            TextView title = new TextView(this);
            title.setText(getString(R.string.show_history_title));
            title.setBackgroundColor(Color.DKGRAY);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);

// Setting Custom Title
            builder.setCustomTitle(title);


            // getView is overridden only to force black row text. simple_list_item_1 rows are
            // TextViews, which is what makes the cast valid.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, history){

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getView(position, convertView, parent);

                    textView.setTextColor(Color.BLACK);

                    return textView;
                }
            };

            final SwipeMenuListView history_list_view = alertLayout.findViewById(R.id.history_list_view);
            history_list_view.setAdapter(adapter);
            // show() builds the dialog, displays it and returns it, so the swipe and button
            // handlers below can dismiss it.
            final android.app.AlertDialog dialog = builder.show();
            final Button closebtn = alertLayout.findViewById(R.id.close);
            final Button clearbtn = alertLayout.findViewById(R.id.clear);

            // Every row gets the same two swipe buttons, and their order sets the index passed to
            // onMenuItemClick: 0 for the grey edit button, which replays the entry, and 1 for the
            // red delete button.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override

                public void create(SwipeMenu menu) {

                    // create "open" item

                    SwipeMenuItem openItem = new SwipeMenuItem(

                            getApplicationContext());

                    // set item background

                    openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,0xC9,0xCE)));

                    // set item width

                    openItem.setWidth(dpToPixels(90));

                    // set item icon

                    openItem.setIcon(R.drawable.ic_action_edit);

                    openItem.setTitleColor(Color.WHITE);

                    // add to menu

                    menu.addMenuItem(openItem);

                    // create "delete" item

                    SwipeMenuItem deleteItem = new SwipeMenuItem(

                            getApplicationContext());

                    // set item background

                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));

                    // set item width

                    deleteItem.setWidth(dpToPixels(90));

                    // set a icon

                    deleteItem.setIcon(R.drawable.ic_action_delete);

                    // add to menu

                    menu.addMenuItem(deleteItem);

                }

            };

            history_list_view.setMenuCreator(creator);
            history_list_view.setSwipeDirection(-1);
            // Both actions read the stored string again instead of using the array captured above,
            // so a replay after a delete in the same dialog sees the updated list.
            history_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override

                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                    switch (index) {

                        case 0:
                            // open
                            dialog.dismiss();
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String history_commands = preferences.getString(getString(R.string.history), "");
                            // With no entry stored ("" or ";" after Clear) the list shows one blank
                            // row, and opening it only closes the dialog.
                            if (history_commands.replaceFirst("^;", "").isEmpty())
                                break;
                            // The leading ';' is not dropped here, so a stored string that starts
                            // with one yields an empty first element that the displayed list does
                            // not have.
                            String[] history = history_commands.split(";");
                            System.out.println("history commands : "+history_commands);
                            System.out.println("position : "+position);
                            System.out.println("position : "+history[position]);
                            // Moves the row index onto the raw array. For example, ";1+2;3*4;"
                            // splits to ["", "1+2", "3*4"], so tapping the second row (position 1)
                            // reads history[2], which is "3*4".
                            if(history[0].equals(""))
                                position++;
                            System.out.println("current_theme_id : "+skinIndex);
                            String default_theme = getResources().getString(R.string.saved_theme);
                            // The target view is chosen by the saved skin name, not by skinIndex.
                            // Every path that saves or reads a name also builds that skin's view,
                            // so the field used below has been assigned.
                            String saved_theme = MainActivity.this.preferences.getString(getString(R.string.saved_theme), default_theme);


                            // Replaces the decimal string from resources with '.' for evaluation,
                            // while the display keeps the stored text. If that resource were a
                            // comma, for example, "1,5+2" would be shown as is and evaluated as
                            // "1.5+2".
                            final String cmd = history[position].replace(getString(R.string.decimal),".");
                            if(saved_theme.equals("skin2")) {
                                skinTwoView.display.setText(history[position]);
                                skinTwoView.clickHandler.evaluateExpression(cmd);
                            }
                            else if(saved_theme.equals("skin1")) {
                                skinOneView.display.setText(history[position]);
                                skinOneView.clickHandler.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin3")) {
                                skinThreeView.display.setText(history[position]);
                                skinThreeView.listener.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin4")) {
                                skinFourView.display.setText(history[position]);
                                skinFourView.clickListener.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin5")) {
                                skinFiveView.display.setText(history[position]);
                                skinFiveView.keyListener.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin6")) {
                                skinSixView.display.setText(history[position]);
                                skinSixView.keyListener.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin7")) {
                                skinSevenView.display.setText(history[position]);
                                skinSevenView.listener.evaluateExpression(cmd);
                            }else if(saved_theme.equals("skin8")) {
                                skinEightView.display.setText(history[position]);
                                skinEightView.clickListener.evaluateExpression(cmd);
                            } else {
                                System.out.println("nothing to do");
                            }
                            break;
                        case 1:
                            // Deletion rebuilds the stored string from every other raw element,
                            // each followed by ';', and saves the result.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            String history_commands_after_del = prefs.getString(getString(R.string.history), "");
                            String[] history_after_del = history_commands_after_del.split(";");
                            System.out.println("history commands : "+history_commands_after_del);
                            System.out.println("position : "+position);
                            // the shown list skips the leading empty entry
                            if (history_after_del.length > 0 && history_after_del[0].equals(""))
                                position++;
                            // For example, ";1+2;3*4;" splits to ["", "1+2", "3*4"]. Deleting the
                            // first row moves position to 1, and the rebuild gives ";3*4;". The
                            // leading separator survives because the empty element is appended
                            // too.
                            StringBuilder new_history_string = new StringBuilder();
                            for (int i=0; i< history_after_del.length; i++) {
                                if (i!=position){
                                    new_history_string.append(history_after_del[i]);
                                    new_history_string.append(";");
                                }
                            }
                            Editor editor = prefs.edit();
                            editor.putString(getString(R.string.history), new_history_string.toString());
                            // The commit finishes before the value is read back for the refreshed
                            // list.
                            editor.commit();
                            String current_preference_value = prefs.getString(getString(R.string.history), "");
                            current_preference_value = current_preference_value.replaceFirst("^;","");
                            String[] history_after_del_update = current_preference_value.split(";");
                            // Rebuilt from the saved value the same way the dialog first built its
                            // list, so rows line up with the raw array for the next swipe.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, history_after_del_update) {

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView textView = (TextView) super.getView(position, convertView, parent);

                                    textView.setTextColor(Color.BLACK);

                                    return textView;
                                }
                            };
                            history_list_view.setAdapter(adapter);
                            history_list_view.refreshDrawableState();
                            break;
                    }

                    return false;

                }

            });
            closebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog and leaves the stored history unchanged.
                    dialog.dismiss();
                }
            });
            // Clear stores ";" rather than removing the key. Once the leading ';' is stripped,
            // that shows one blank row, and the open action treats it as having no entries.
            clearbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    Editor editor = prefs.edit();
                    editor.putString(getString(R.string.history), ";");
                    editor.commit();
                    String current_preference_value = prefs.getString(getString(R.string.history), "");
                    current_preference_value = current_preference_value.replaceFirst("^;","");
                    String[] values = current_preference_value.split(";");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),android.R.layout.simple_list_item_1, values);
                    history_list_view.setAdapter(adapter);
                    history_list_view.refreshDrawableState();
                }
            });
        }
        // Reached after a scientific activity starts, after the history dialog opens, and for any
        // item not handled above.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes cycleSkin ignore shakes until onResume sets it again.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after the superclass call, so shakes change the skin only while the activity is in
        // the foreground.
        resumed = true;
    }

}
