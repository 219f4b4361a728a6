/*
 * Builds a calculator screen whose keypad depends on orientation. Portrait shows the basic 5x4
 * grid, and landscape adds three columns of scientific keys with HTML-formatted labels, all drawn
 * in a custom font. A main display, a history line, the keypad rows and, with a network, a banner
 * ad are stacked vertically. Row height is whatever screen height is left after the other parts,
 * split evenly. Every button shares one CalculatorController that reaches the text views through
 * the CalculatorBinding getters. Ads load through a consent request whose callbacks send the final
 * AdRequest.
 */
package calculator.innovit.com.calculatrice;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import ui.CalculatorBinding;

public class ScientificCalculatorView extends LinearLayout implements CalculatorBinding{
    /**
     * keys is static and is reassigned in buildKeypad to portraitKeys or landscapeKeys. All
     * instances share it, so it reflects the most recently built view.
     */
    static String[][] keys = new String[][]{
            {"AC", "%", "+/-", "\u00f7"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}};
    static String[][] portraitKeys = new String[][]{
            {"AC", "%", "+/-", "\u00f7"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}};
    /**
     * Seven columns per row: three scientific keys, then the same four columns as the portrait
     * grid. Labels with sup and small tags are rendered through Html.fromHtml. Row 0, column 1 is
     * blank.
     */
    static String[][] landscapeKeys = new String[][]{
            {"x!","" ,"()","AC", "%", "+/-", "\u00f7"},
            {"sin", "cos", "tan", "7", "8", "9", "x"},
            {"ln", "log", "1/x", "4", "5", "6", "-"},
            {"e<sup><small>x</small></sup>", "x<sup><small>2</small></sup>", "y<sup><small>x</small></sup>", "1", "2", "3", "+"},
            {"|x|", "\u03c0", "e", "0", ".", "", "="}};

    TextView display;
    Resources resources;
    CalculatorController listener;
    /**
     * Loaded in the constructor and applied to every button and both text views.
     */
    Typeface typeface;
    View viewWhereClickHappen;
    TextView displayHistory;
    int displayHeight;
    int historyHeight;

    public ScientificCalculatorView(Activity ct){
        super(ct);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.backgroundcalculatrice_png);
        // Must come before buildKeypad, along with the listener below, because the buttons use
        // both.
        typeface = ResourcesCompat.getFont(getContext(), R.font.atomcentaurinove);
        listener = new CalculatorController(this);
        buildKeypad();
    }

    /**
     * Picks the key grid, text size and style offset from the orientation, adds the text views,
     * then sizes and creates the rows. The height math matches the portrait class but subtracts 20
     * px more.
     */
    private void buildKeypad() {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int textSizeForButton;
        int position;
        // Orientation is read from display metrics. For example, 2400 x 1080 gives landscape and
        // 1080 x 2400 gives portrait.
        boolean isLandscape = widthPixels > heightPixels;

        keys = isLandscape ? landscapeKeys : portraitKeys;
        // Landscape fits seven keys per row, so its text is half the portrait size.
        textSizeForButton = isLandscape ? 15 : 30;
        // Column of the "AC" key in the first row
        position = isLandscape ? 3 : 0;

        // These calls set displayHeight and historyHeight, which the height math below depends on.
        display = createDisplay();
        displayHistory = createDisplayHistory();
        addView(display);
        addView(displayHistory);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight;

        // Uses the window bounds on API 30 and later, and the real display size, which includes
        // system decorations, on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            int statusBarHeight = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(android.view.WindowInsets.Type.systemBars())
                    .top;
            screenHeight = metrics.getBounds().height(); // Full screen height, includes nav bar
        } else {
            // API <30
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            screenHeight = size.y;
        }

// Action bar height
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false without an actionBarSize attribute in the theme, and
        // actionBarHeight then stays 0.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

// Status bar height (not subtracted below)
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = (resourceId > 0) ? getResources().getDimensionPixelSize(resourceId) : 0;

// Navigation bar height (bottom)
        int navigationBarHeight = 0;
        // resourceId is reused from the status bar lookup. A result of 0 means the dimen was not
        // found.
        resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

// Ads height
        int adsHeight = isNetworkAvailable(getContext()) ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, getAdSize().getHeight(), getResources().getDisplayMetrics()) : 0;

// Calculate usable height
        int totalAvailableHeight = screenHeight - (displayHeight + historyHeight + navigationBarHeight + actionBarHeight)  - adsHeight - 20;
// Number of keypad rows
        int numRows = keys.length;

// Height per row
        int height = totalAvailableHeight / numRows;

        // Generate the rows & keys.
        for (int i = 0; i < numRows; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Landscape example: bounds 1080, display 183, history 86, navigation bar 126, action
            // bar 147 and ad 137. That leaves 1080 - 542 - 137 - 20 = 381, so each of the 5 rows
            // is 381 / 5 = 76 px.
            LayoutParams rowLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height);
            // The 20 px side margins line the keypad up with the display and history, which use
            // the same margins.
            rowLayoutParams.setMargins(20, 0, 20, 0);
            int length = keys[i].length;

            // Zero width with weight 1 divides each row equally: four keys in portrait, seven in
            // landscape.
            LayoutParams param = new LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT, 1.0f);
            param.setMargins(5, 5, 5, 5);

            for (int j = 0; j < length; j++) {
                Button b = new Button(getContext());

                // Labels such as "x<sup><small>2</small></sup>" are markup; the tag keeps the raw string.
                b.setText(Html.fromHtml(keys[i][j], Html.FROM_HTML_MODE_LEGACY));
                b.setTag(keys[i][j]);

                b.setTextSize(textSizeForButton);
                b.setTypeface(typeface);

                // Scientific keys are wired to the same controller as the basic ones.
                b.setOnClickListener(listener);

                // position moves the styling so that AC and the three keys after it, the operator
                // column under them, and the empty key of the last row are styled the same in both
                // layouts. In landscape, columns 0 to 2 fall through to the light style.
                if (i == 0 && j == position) {// AC - the dark button
                    // In landscape, with position 3, this branch catches column 3 (AC). Columns 4
                    // to 6 of row 0 take the next branch, and column 6 of rows 1 to 4 takes the
                    // operator branch. In portrait, with position 0, the same tests land on
                    // columns 0, 1 to 3 and 3.
                    b.setBackgroundResource(R.drawable.skin3_button_clear);
                    b.setTextColor(Color.WHITE);

                }else if (i == 0 && (j == position + 1 || j == position + 2 || j == position + 3)) {//% +/- ÷
                    b.setBackgroundResource(R.drawable.onlylongandstretchablebouton1_png);
                    b.setTextColor(Color.WHITE);
                }
                else if ((i == 1 && j == position + 3) ||//x
                        (i == 2 && j == position + 3)  ||//-
                        (i == 3 && j == position + 3) ||//+
                        (i == 4 && j == position + 3)){//=
                    b.setAllCaps(false);
                    // setAllCaps(false) keeps the lowercase "x" label from being shown in
                    // capitals.
                    b.setBackgroundResource(R.drawable.onlylongandstretchablebouton1_png);

                    b.setTextColor(Color.WHITE);
                }else if(i == 4 && j == position + 2){//empty key
                    // Row 4, column position + 2 is the blank key: column 2 in portrait, column 5
                    // in landscape.
                    b.setBackgroundResource(R.drawable.skin3_button_backspace);
                    b.setTextColor(Color.BLACK);
                }
                else{// the light button
                    // Digits, "." and every scientific key, including the blank one at row 0,
                    // column 1 in landscape, end up here.
                    b.setBackgroundResource(R.drawable.onlylongandstretchablebouton2_png);
                    b.setTextColor(Color.BLACK);
                }

                row.addView(b, param);
            }
            addView(row, rowLayoutParams);
        }
        if (isNetworkAvailable(getContext())) {
            loadAd();
        }
    }

    /**
     * Returns the main result view, sized to 17% of the display height from getSize and stored in
     * displayHeight. It uses the custom font and a drawable background.
     */
    private TextView createDisplay() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayHeightScreen = 0;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        displayHeightScreen = size.y;
        displayHeight = (displayHeightScreen * 17/100) ;

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                displayHeight);
        params.setMargins(20, 0, 20, 0);

        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setText("0");
        tv.setTypeface(typeface);
        tv.setTextColor(getResources().getColor(R.color.gradientDisplayStartColor));
        tv.setTextSize(46);
        tv.setLayoutParams(params);
        tv.setPadding(2, 0, 2, 0);
        tv.setTextIsSelectable(true);
        // Uniform autosizing picks a text size from 12 to 100 sp in 2 sp steps so long results
        // fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 12, 100,
                2, TypedValue.COMPLEX_UNIT_SP);
        tv.setBackgroundResource(R.drawable.bordersdisplay);


        int colors[] = {
                0x819FF7,
                0xCEE3F6
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);

        gd.setCornerRadius(0f);

        return tv;
    }

    /**
     * Builds the history line, sized to 8% of the getSize height and stored in historyHeight. Its
     * 20 px bottom margin separates it from the keypad.
     */
    private TextView createDisplayHistory(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayHistoryHeight = 0;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        displayHistoryHeight = size.y;
        historyHeight = (displayHistoryHeight * 8/100) ;


        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                historyHeight);
        params.setMargins(20, 0, 20, 20);

        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setText("");
        tv.setTypeface(typeface);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.displayHistoryLight));
        tv.setLayoutParams(params);
        tv.setPadding(2, 5, 2, 5);
        tv.setBackgroundResource(R.drawable.skin3_history_background);


        int colors[] = {
                0x819FF7,
                0xCEE3F6
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);

        gd.setCornerRadius(0f);

        return tv;
    }

    public Resources getresources() {
        return resources;
    }

    public View getviewWhereClickHappen() {
        return viewWhereClickHappen;
    }

    /**
     * Casts the view to TextView, so a view of another kind would throw. Its text becomes the
     * controller's displayText and is shown in the main display.
     */
    public void setViewWhereClickHappen(View viewWhereClickHappen) {
        this.viewWhereClickHappen = viewWhereClickHappen;
        listener.displayText = ((TextView) viewWhereClickHappen).getText().toString();
        display.setText(listener.displayText);
    }

    @Override
    public TextView getdisplay() {
        return display;
    }

    @Override
    public Context getcontext() {
        return super.getContext();
    }

    @Override
    public TextView getdisplayHistory() {
        return displayHistory;
    }


    /**
     * Walks nested ContextWrapper base contexts until it reaches an Activity, and returns null if
     * none is found.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }


    private AdView adView;

    /**
     * The ad width in dp is the screen width in pixels divided by the density, for example 2400 /
     * 2.75 = 872.7, truncated to 872. The anchored adaptive size depends on the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Context context = getContext();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Get adaptive ad size and return for setting on the ad view.
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Initializes the SDK, creates and adds the AdView, and then requests consent info. The ad
     * itself loads later, in onConsentStatusChecked or onConsentFailed.
     */
    private void loadAd() {
        // Check if device is connected to the internet

        if (!isNetworkAvailable(getContext())) {
            return; // No internet, skip ad loading
        }

        // Initialize Mobile Ads SDK
        MobileAds.initialize(getContext(), ScientificCalculatorView::onMobileAdsInitialized);

        // Create and configure AdView
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        // Set ad layout params (match parent)
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Added after the rows, so the banner fills the space that adsHeight subtracted at the
        // bottom.
        addView(adView, layoutParams);

        // Get the current Activity (safe way)
        Activity activity = findActivity(getContext());
        // Without an Activity the AdView stays in the layout empty, because no request follows.
        if (activity == null) {
            Log.e("AdBannerView", "Cannot get Activity from context. Ads not loaded.");
            return;
        }
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(getContext());
        // Request consent
        requestConsent(activity, params);
    }

    // Callback for Mobile Ads initialization (empty)
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Set in loadAd before requestConsent and read in onConsentStatusChecked.
     */
    private ConsentInformation consentInformation;


    /**
     * A consent status equal to 2 produces a non-personalized request, and any other value a
     * personalized one.
     */
    private void onConsentStatusChecked() {
        boolean isEea = (consentInformation.getConsentStatus() == 2);
        loadBannerAd(isEea);
    }

    /**
     * On failure the load still goes ahead, as a non-personalized request. A null formError logs
     * "unknown".
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " + (formError != null ? formError.getMessage() : "unknown"));
        loadBannerAd(true); // fallback: load non-personalized
    }

    /**
     * When isEea is true, an extras bundle with "npa" set to "1" is attached for the AdMob
     * adapter. Without an adView only an error is logged.
     */
    private void loadBannerAd(boolean isEea) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        if (isEea) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class, extras);
            Log.d("AdBannerView", "EEA detected \u2192 loading non-personalized ads");
        } else {
            Log.d("AdBannerView", "Outside EEA \u2192 loading personalized ads");
        }

        AdRequest adRequest = adRequestBuilder.build();

        if (adView != null) {
            adView.loadAd(adRequest);
        } else {
            Log.e("AdBannerView", "AdView is null, cannot load ad.");
        }
    }


    /**
     * Only one of the two callbacks runs, and it continues to loadBannerAd.
     */
    private void requestConsent(Activity activity, ConsentRequestParameters params) {
        consentInformation.requestConsentInfoUpdate(activity, params,
                this::onConsentStatusChecked,
                this::onConsentFailed
        );
    }


    /**
     * Returns false when there is no active network or it is not connected. Each call asks the
     * connectivity service again.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
