/*
 * Builds the same code-made calculator screen with a second skin: a display, a history line, five
 * rows of four buttons and, when online, a banner ad. Here the rows have 20 px side margins, each
 * button has 5 px margins, and the display, history and buttons use drawable backgrounds. The font
 * and CalculatorController are created in the constructor before buildLayout, which hands both to
 * every button. Row height is the window height minus the text views, the action bar, the
 * navigation bar, the ad and 20 px, split across the rows. As in the basic view, the ad request
 * waits for a User Messaging Platform consent update.
 */
package calculator.innovit.com.calculatrice;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import ui.CalculatorBinding;

/**
 * Implements CalculatorBinding so its CalculatorController can reach the context, display and
 * history line.
 */
public class ScientificCalculatorView2 extends LinearLayout implements CalculatorBinding {

    /**
     * Assigned in setUpAds right before requestConsentInfo and read in onConsentSuccess. It stays
     * null when there is no network or no Activity, and then no consent callback runs.
     */
    private ConsentInformation consentInformation;
    Typeface typeface;
    TextView display, displayHistory;
    CalculatorController clickListener;
    /**
     * Created only in setUpAds, so it stays null when offline; loadAd checks for that.
     */
    AdView adView;
    /**
     * Set as side effects of createDisplayView and createHistoryView, which buildLayout calls
     * before it computes the row height.
     */
    int displayHeight,historyHeight;
    Resources resources;
    /**
     * The last view given to setViewWhereClickHappen.
     */
    View clickedView;
    /**
     * This is the grid buildLayout draws: one inner array per row, one label and tag per button.
     * Styles are chosen by row and column index, so moving a label changes its look.
     */
    static String[][] basicLabelsAlt = {
            {"AC", "%", "+/-", "÷"},
            {"7",   "8",   "9",   "x"},
            {"4",   "5",   "6",   "-"},
            {"1",   "2",   "3",   "+"},
            {"0",   ".",   "",   "="}
    };

    static String[][] basicLabels = {
            {"AC", "%", "+/-", "÷"},
            {"7",   "8",   "9",   "x"},
            {"4",   "5",   "6",   "-"},
            {"1",   "2",   "3",   "+"},
            {"0",   ".",   "",   "="}
    };

    /**
     * Five rows of seven cells that put function labels to the left of the basic keypad. Some
     * labels hold HTML sup and small tags marking exponents.
     */
    static String[][] scientificLabels = {
            // Row 1: Scientific functions
            {"x!", "", "()", "AC", "%", "+/-", "÷"},
            // Row 2: More scientific functions
            {"sin", "cos", "tan", "7", "8", "9", "x"},
            // Row 3
            {"ln", "log", "1/x", "4", "5", "6", "-"},
            // Row 4
            {"e<sup><small>x</small></sup>", "x<sup><small>2</small></sup>", "y<sup><small>x</small></sup>", "1", "2", "3", "+"},
            // Row 5
            {"|x|", "π", "e", "0", ".", "", "="}
    };
    /**
     * Children go in as display, history, button rows, then ad, which is their order on screen
     * from top down.
     */
    private void buildLayout() {
        // Display area
        display = createDisplayView();
        displayHistory = createHistoryView();
        addView(display);
        addView(displayHistory);

        // Calculate height for each button row
// -------------------------------
// Get screen height (raw, includes insets)
// -------------------------------
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight=0;
        // API 30 and newer read the current window bounds; older versions use the display's real
        // size, which includes the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();

            WindowInsets insets = windowMetrics.getWindowInsets();
            Insets statusBars = insets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars()
            );

            screenHeight = windowMetrics.getBounds().height();
        } else {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size); // grandeur réelle physique
            screenHeight = size.y;
        }

// -------------------------------
// Get actionBarHeight (dp → px)
// -------------------------------
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize, the height stays 0 and the rows get that space.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

// -------------------------------
// Get statusBarHeight (px)
// -------------------------------
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // -------------------------------
// Get navigationBarHeight (px)
// -------------------------------
        int navigationBarHeight = 0;
        // getIdentifier gives 0 when the system has no such dimension, so the navigation bar
        // height then stays 0.
        int navResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navResourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(navResourceId);
        }

        // The banner's dp height is converted to px; for example, 50 dp at density 3.0 gives 150
        // px. Nothing is reserved when offline.
        int adHeight = 0;
        if (isNetworkAvailable(getContext())) {
            adHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getAdSize().getHeight(),
                    getResources().getDisplayMetrics()
            );
        }

        // The extra 20 px equals the history view's bottom margin. Example: 2400 - (408 + 192 +
        // 126 + 168) - 150 - 20 = 1336, and 1336 / 5 = 267 px per row, with integer division
        // dropping the remainder.
        int rowHeight = (screenHeight - (displayHeight+ historyHeight + navigationBarHeight + actionBarHeight) -adHeight-20)/basicLabelsAlt.length;
        // Button rows (dynamic layout)
        for (int i = 0; i < basicLabelsAlt.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);

            LayoutParams rowParams =
                    new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            rowHeight);
            // The 20 px side margins match those of the display and history views, so the keypad
            // lines up with them.
            rowParams.setMargins(20, 0, 20, 0);

            int colCount = basicLabelsAlt[i].length;

            // Shared by all buttons in the row, with width 0 and weight 1. In a 1080 px row, 40 px
            // of row margin and 4 × 10 px of button margins leave 1000 px, so each button is 250
            // px wide. A 267 px row leaves 257 px of button height.
            LayoutParams btnParams =
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
            btnParams.setMargins(5, 5, 5, 5);

            for (int j = 0; j < colCount; j++) {

                Button btn = new Button(getContext());
                btn.setText(basicLabelsAlt[i][j]);
                // The tag is the array label, so it stays as set even when the shown text is
                // changed below.
                btn.setTag(basicLabelsAlt[i][j]);
                btn.setTextSize(30);
                btn.setTypeface(typeface);
                // One controller handles every button.
                btn.setOnClickListener(clickListener);


                // Position sets the style, and the branch order decides overlaps. Top-left is the
                // clear drawable. Columns 1 to 3 of row 0 and column 3 of rows 1 to 3 get the
                // operator drawable. Row 4 gets the equals, backspace and decimal keys, and all
                // other cells are digits with mixed-case text and the skin's text color.
                if(i==0 && j==0) {
                    btn.setBackgroundResource(R.drawable.skin8_button_clear);
                    btn.setTextColor(Color.WHITE);
                }

                else if ((i == 0) && (j == 1 || j==2 || j==3)) {
                    btn.setBackgroundResource(R.drawable.skin8_button_operator);
                    btn.setTextColor(Color.WHITE);
                } else if ((j == 3) && (i == 1 || i==2 || i==3) ) {
                    btn.setBackgroundResource(R.drawable.skin8_button_operator);
                    btn.setTextColor(Color.WHITE);
                }

               else if ((j == 3) && (i == 4) ) {
                    btn.setBackgroundResource(R.drawable.skin8_button_equal);
                    btn.setTextColor(Color.WHITE);
                }                else if ((j == 2) && (i == 4) ) {
                    btn.setBackgroundResource(R.drawable.skin8_button_backspace);
                    btn.setText("");
                    btn.setTextColor(Color.WHITE);
                }
               else if ((j == 1) && (i == 4) ) {
                    btn.setBackgroundResource(R.drawable.skin8_button_digit);
                    btn.setTextColor(Color.WHITE);
                }

                else {
                    btn.setAllCaps(false);
                    btn.setBackgroundResource(R.drawable.skin8_button_digit);
                    btn.setTextColor(getResources().getColor(R.color.skin8_text));
                }

                row.addView(btn, btnParams);
            }

            addView(row, rowParams);
        }
        // The banner is set up after the rows, so it sits below the keypad.
        if(isNetworkAvailable(getContext())){
            setUpAds();
        }

    }

    /**
     * Sets displayHeight to 17% of the height from getSize, rounded down; for example, 2400 px
     * gives 408 px. The text starts as "0", right-aligned and selectable. Unlike the buttons, it
     * keeps the sans-serif face.
     */
    private TextView createDisplayView() {

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        displayHeight=17*height/100;


        LayoutParams params =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        displayHeight);
        params.setMargins(20, 0, 20, 0);

        TextView view = new TextView(getContext());
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setText("0");
        view.setTypeface(android.graphics.Typeface.SANS_SERIF,Typeface.NORMAL);
        view.setTextColor(getResources().getColor(R.color.skin8_display_text));
        view.setTextSize(46);
        view.setLayoutParams(params);
        view.setPadding(2, 0, 2, 0);
        view.setTextIsSelectable(true);
        // Text auto-sizes between 12 and 100 sp in steps of 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 12, 100, 2, TypedValue.COMPLEX_UNIT_SP);
        int colors[] = {0x819FF7, 0xCEE3F6};
        GradientDrawable lineDelimStyle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); // defining gradient ranges
        lineDelimStyle.setCornerRadius(0.f); // defining corner radius
        view.setBackgroundResource(R.drawable.skin8_display_background);


        return view;
    }

    /**
     * Sets historyHeight to 8% of the height, e.g. 192 px for 2400 px. Its 20 px bottom margin
     * separates it from the keypad, and buildLayout subtracts that margin when it sizes the rows.
     */
    private TextView createHistoryView() {

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        historyHeight=8*height/100;


        LayoutParams params =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        historyHeight);
        params.setMargins(20, 0, 20, 20);

        TextView view = new TextView(getContext());
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setText("");
        view.setTypeface(android.graphics.Typeface.SANS_SERIF,Typeface.NORMAL);
        view.setTextColor(getResources().getColor(R.color.skin8_text));
        view.setTextSize(15);
        view.setLayoutParams(params);
        view.setPadding(2, 5, 2, 5);
        int colors[] = {0x819FF7, 0xCEE3F6};
        GradientDrawable lineDelimStyle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); // defining gradient ranges
        lineDelimStyle.setCornerRadius(0.f); // defining corner radius
        view.setBackgroundResource(R.drawable.skin8_history_background);


        return view;
    }
    /**
     * Follows ContextWrapper base contexts down to an Activity, or returns null if it reaches a
     * context that is neither.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Turns the display width in px into dp, e.g. 1080 px at density 3.0 gives 360 dp, and
     * requests an anchored adaptive banner of that width. buildLayout reuses its height to reserve
     * space.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int)(adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * The AdView joins the layout at once but stays empty until a consent callback calls loadAd.
     * If no Activity is found, it stays empty.
     */
    private void setUpAds() {
        if (!isNetworkAvailable(getContext())) return;

        // 1. Init AdMob
        MobileAds.initialize(getContext(), status -> onMobileAdsInitialized(status));
        // 2. Créer le banner
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        LinearLayout.LayoutParams adParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        addView(adView,adParams);

        final Activity activity = findActivity(getContext());

        if (activity == null) {
            Log.e("AdBannerView", "Cannot get Activity from context. Ads not loaded.");
            return;
        }

        // 3. Préparer requête UMP
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder().build();

        consentInformation =
                UserMessagingPlatform.getConsentInformation(getContext());


        // 4. Demander l'état du consentement
        requestConsentInfo(activity, params);

    }

    /**
     * Does nothing, so loading depends only on the consent callbacks.
     */
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {

    }
    /**
     * Status 2 gives a request with the npa extra; any other status gives a plain request.
     */
    private void onConsentSuccess() {
        int state = consentInformation.getConsentStatus();
        // consent status 2: consent is required
        boolean isEea = state == 2;
        loadAd(isEea);
    }

    /**
     * A failed consent lookup still loads an ad, with the npa extra. A null error logs
     * "unknown".
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " +
                (formError != null ? formError.getMessage() : "unknown"));
        loadAd(true);
    }
    /**
     * For isEea true, an extras bundle is attached for the AdMob adapter. A missing AdView only
     * logs.
     */
    private void loadAd(boolean isEea) {

        AdRequest.Builder builder = new AdRequest.Builder();

        if (isEea) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1"); // Non Personalized Ads
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.d("AdBannerView", "EEA detected → loading non-personalized ads");
        } else {
            Log.d("AdBannerView", "Outside EEA → loading personalized ads");
        }

        AdRequest request = builder.build();

        if (adView != null) {
            adView.loadAd(request);
        }else {
            Log.e("AdBannerView", "AdView is null, cannot load ad.");
        }
    }
    /**
     * Success and failure both lead to loadAd, so a request is attempted either way.
     */
    private void requestConsentInfo(Activity activity, ConsentRequestParameters params) {
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                this::onConsentSuccess,
                this::onConsentFailed
        );
    }



    /**
     * True only when an active network exists and reports itself connected. It is queried afresh
     * each time it is called.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager=
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo()
                != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * Order matters: typeface and clickListener must exist before buildLayout creates the buttons.
     */
    public ScientificCalculatorView2(Activity context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.skin8_background);
        typeface = ResourcesCompat.getFont(getContext(), R.font.font_second);
        clickListener = new CalculatorController(this);
        buildLayout();
    }

    @Override
    public Context getcontext() {
        return super.getContext();
    }

    @Override
    public TextView getdisplay() {
        return display;
    }
    @Override
    public TextView getdisplayHistory() {
        return displayHistory;
    }

    public Resources getresources () {
        return resources;
    }

    public View getviewWhereClickHappen() {
        return clickedView;
    }

    /**
     * Keeps the view, copies its text into the controller's displayText and shows it. v must be a
     * TextView such as a Button, or the cast throws ClassCastException.
     */
    public void setViewWhereClickHappen(View v) {
        clickedView = v;
        clickListener.displayText=((TextView) clickedView).getText().toString();
        display.setText(clickListener.displayText);
    }
}
