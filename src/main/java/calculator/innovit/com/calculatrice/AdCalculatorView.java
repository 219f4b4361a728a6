/*
 * Builds a full-screen calculator layout in code: a large result display, a smaller history line,
 * a five-row keypad sized to fit the remaining screen height and, when a network is up, an
 * adaptive banner ad at the bottom. Every key shares one CalculatorController as its click
 * listener, and that controller gets this view so it can reach both text displays through the
 * CalculatorBinding getters. The two display builders must run before the keypad math, because
 * they set displayHeight and historyHeight. Ad loading is a chain: SDK init, banner creation, a
 * consent info update, then loadAd from whichever consent callback fires.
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

public class AdCalculatorView extends LinearLayout implements CalculatorBinding {
    /**
     * Key labels as five rows of four, read by buildKeypad. Each label also becomes its button's
     * tag, so the empty cell at row 4, column 2 gives a key whose tag is the empty string.
     */
    static String[][] basicLabels = {{"AC", "%", "+/-", "\u00F7"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}};

    static String[][] basicLabelsCopy = {{"AC", "%", "+/-", "\u00F7"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}};

    /**
     * Five rows of seven labels. Some entries wrap the exponent in HTML sup and small tags, so a
     * plain setText would show the tags literally.
     */
    static String[][] scientificLabels = {{"x!", "", "()", "AC", "%", "+/-", "\u00F7"},
            {"sin", "cos", "tan", "7", "8", "9", "x"},
            {"ln", "log", "1/x", "4", "5", "6", "-"},
            {"e<sup><small>x</small></sup>", "x<sup><small>2</small></sup>", "y<sup><small>x</small></sup>", "1", "2", "3", "+"},
            {"|x|", "\u03C0", "e", "0", ".", "", "="}};

    /**
     * Created only in loadBannerAd, so it stays null while there is no network; loadAd checks for
     * that before requesting.
     */
    AdView adView;

    /**
     * Loaded in the constructor before buildKeypad so that every key gets this font.
     */
    Typeface typeface;
    /**
     * displayHeight is set by createDisplay and historyHeight by createHistoryDisplay; buildKeypad
     * subtracts both, so those builders must run first or the keypad would take their space as
     * well.
     */
    int displayHeight;
    int historyHeight;

    /**
     * Last view passed to setViewWhereClickHappen.
     */
    View clickedView;
    Resources cachedResources;
    TextView display;
    TextView displayHistory;
    /**
     * Set in loadBannerAd just before requestConsent; both consent callbacks depend on it being
     * set by then.
     */
    private ConsentInformation consentInfo;


    /**
     * Adds children to this vertical layout in a fixed order (display, history, five key rows,
     * then the optional banner), so the banner ends up at the bottom. Each row's height is an
     * equal share of whatever screen height is left after the displays, system bars and ad space.
     */
    private void buildKeypad() {

        display = createDisplay();
        displayHistory = createHistoryDisplay();
        this.addView(display);
        this.addView(displayHistory);

        int statusBarHeight = 0;
        int navigationHeight = 0;
        int actionBarHeight = 0;
        int totalHeight = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // On API 30 and above the height comes from the current window bounds; below that, from
        // the display's real size, which includes system decor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API level 30 and above
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();

            // The returned insets are not kept; the bar heights subtracted below come from the
            // theme and from system dimension resources.
            windowMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            // Use the bounds size to determine the app size
            totalHeight = windowMetrics.getBounds().height();

        } else {
            // Below API level 30
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getRealSize(size);
            totalHeight = size.y;
        }
        TypedValue tv = new TypedValue();
        // If the theme does not define an action bar size, actionBarHeight stays 0.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // Looks up a platform dimension by name; an id of 0 means it was not found and the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int navBarResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navBarResourceId > 0) {
            navigationHeight = getResources().getDimensionPixelSize(navBarResourceId);
        }
        // Height of the adaptive banner in pixels, only when ads can be loaded
        int adHeightPx = 0;
        // Ad space is reserved only under the same network check that later decides whether the
        // banner is loaded. The dp height comes from the same adaptive size the banner uses and is
        // converted to pixels for the current density.
        if (isNetworkAvailable(this.getContext())) {
            adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdSize().getHeight(), getResources().getDisplayMetrics());
        }

        // Example: total 2400, display 374, history 176, navigation 126, action bar 147 and a 50
        // dp banner at density 2.625 (131 px) leave 2400 − 823 − 131 − 20 = 1426 px for the keys.
        int keypadHeight = totalHeight - (displayHeight + historyHeight + navigationHeight + actionBarHeight) - adHeightPx - 20;

        int rows = basicLabels.length;
        // Integer division; with 1426 px this gives 285 px per row, and the remainder of up to
        // four pixels stays unused.
        int noOfrowpx = keypadHeight / rows;

        for (int i = 0; i < rows; i ++) {
            LinearLayout row = new LinearLayout(this.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    noOfrowpx);
            // Margins are raw pixels, not dp, so their visible size varies with screen density.
            rowParams.setMargins(20, 0, 20, 0);
            int cols = basicLabels[i].length;
            // Zero width with weight 1 makes the buttons in a row share the width equally; one
            // params object is reused for every button in the row.
            LayoutParams buttonParams = new LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    1);
            buttonParams.setMargins(5, 5, 5, 5);
            for (int j = 0; j < cols; j++) {
                Button b = new Button(this.getContext());
                b.setText(basicLabels[i][j]);
                // The listener can tell keys apart by this tag; the gear key's tag stays the empty
                // string from the grid.
                b.setTag(basicLabels[i][j]);
                b.setTextSize(30);
                b.setTypeface(this.typeface);
                b.setOnClickListener(this.clickHandler);
                // Styling depends on grid position, not on the label: AC, the other three top-row
                // keys, "=" (row 4, col 3), the empty cell (row 4, col 2) and "." (row 4, col 1)
                // each get their own look, and every other key falls into the last branch.
                if (i == 0 && j == 0) {
                    b.setBackgroundResource(R.drawable.cal_button_gray_noinset);
                    b.setTextColor(Color.WHITE);
                } else if ((i == 0 && j == 1) || (i == 0 && j == 2) || (i == 0 && j == 3)) {
                    b.setBackgroundResource(R.drawable.cal_button_lightgray_noinset);
                    b.setTextColor(Color.WHITE);
                } else if (i == 4 && j == 3) {
                    b.setBackgroundResource(R.drawable.cal_button_orange_noinset);
                    b.setTextColor(Color.WHITE);
                } else if (i == 4 && j == 2) {
                    b.setBackgroundResource(R.drawable.cal_button_gear_noinset);
                    // The gear cell shows only its background image, so any text is cleared.
                    b.setText("");
                    b.setTextColor(Color.BLACK);
                } else if (i == 4 && j == 1) {
                    b.setBackgroundResource(R.drawable.cal_button_darkgray_noinset);
                    b.setTextColor(Color.BLACK);
                } else {
                    // Keeps labels such as "x" lowercase even under a theme that capitalizes
                    // button text.
                    b.setAllCaps(false);
                    b.setBackgroundResource(R.drawable.cal_button_darkgray_noinset);
                    b.setTextColor(Color.BLACK);
                }
                row.addView(b, buttonParams);
            }
            this.addView(row, rowParams);
        }
        // Checked again at this point, so a network lost after the height math leaves reserved but
        // empty space.
        if (isNetworkAvailable(this.getContext())) {
            loadBannerAd();
        }
    }

    /**
     * Creates the display TextView that shows user input and results.
     */
    private TextView createDisplay() {
        // Get the window manager to access screen metrics.
        WindowManager mWindowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Unlike the getRealSize call in buildKeypad, getSize reports the app's usable area, so
        // the 17% is a share of that size.
        Display mDisplay = mWindowManager.getDefaultDisplay();

        // Create a Point object to hold the screen dimensions.
        Point point = new Point();
        mDisplay.getSize(point);

        // Calculate the display height as 17% of the total screen height.
        this.displayHeight = point.y * 17 / 100;

        // Create LinearLayout parameters for the display TextView.
        // It should fill the parent's width and have the calculated height.
        LayoutParams lpdisplay = new LayoutParams(LayoutParams.MATCH_PARENT, this.displayHeight);
        lpdisplay.setMargins(20, 0, 20, 0); // Add some horizontal margins for padding.

        // Create the TextView and configure its properties.
        TextView largeText = new TextView(this.getContext());
        largeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        largeText.setText("0");
        largeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        largeText.setTextColor(this.getResources().getColor(R.color.lightergray));
        largeText.setTextSize(46);
        largeText.setLayoutParams(lpdisplay);

        largeText.setPadding(2, 0, 2, 0);
        // Lets the user select and copy the shown number.
        largeText.setTextIsSelectable(true);
        int maxFontSize = 100;
        int minFontSize = 12;
        // Text shrinks from 100 down to 12 sp in steps of 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(largeText, minFontSize, maxFontSize, 2, TypedValue.COMPLEX_UNIT_SP);
        int[] colors = {0x819FF7 /* top */, 0xCEE3F6 /* bottom */};

        // The gradient is built but not applied; the drawable resource below is used instead.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gradientDrawable.setCornerRadius(0f); // No rounded corners.
        largeText.setBackgroundResource(R.drawable.display_background);

        // Return the configured TextView.
        return largeText;
    }
    /**
     * Builds the smaller line between the display and the keys, 8% of the usable screen height,
     * e.g. 2200 * 8 / 100 = 176 px. Its 20 px bottom margin separates it from the first key row,
     * and it starts with no text.
     */
    private TextView createHistoryDisplay() {
        // Get the window manager to access screen metrics.
        WindowManager mWindowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

        // Create a Point object to hold the screen dimensions.
        Point point = new Point();
        mDisplay.getSize(point);

        // Calculate the history height as 8% of the total screen height.
        this.historyHeight = point.y * 8 / 100;

        // Create LinearLayout parameters for the display TextView.
        // It should fill the parent's width and have the calculated height.
        LayoutParams lpdisplay = new LayoutParams(LayoutParams.MATCH_PARENT, this.historyHeight);
        lpdisplay.setMargins(20, 0, 20, 20); // Horizontal and bottom margins.

        // Create the TextView and configure its properties.
        TextView largeText = new TextView(this.getContext());
        largeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        largeText.setText("");
        largeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        largeText.setTextColor(this.getResources().getColor(R.color.evenlightergray));
        largeText.setTextSize(15);
        largeText.setLayoutParams(lpdisplay);
        largeText.setPadding(2, 5, 2, 5);
        int[] colors = {0x819FF7 /* top */, 0xCEE3F6 /* bottom */};

        // The gradient is built but not applied; the drawable resource below is used instead.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gradientDrawable.setCornerRadius(0f); // No rounded corners.
        largeText.setBackgroundResource(R.drawable.history_background);

        // Return the configured TextView.
        return largeText;
    }

/**
 * Walks the chain of wrapped base contexts until it reaches an Activity; returns null if the chain
 * ends at a context that is neither. The constructor passes an Activity to super, so here the
 * first check normally returns at once.
 */
private Activity findActivity(Context context) {
    if (context instanceof Activity) return (Activity) context;
    if (context instanceof ContextWrapper) {
        return findActivity(((ContextWrapper) context).getBaseContext());
    }
    return null;
}

/**
 * Converts the screen width to dp and asks the ads SDK for an anchored adaptive banner size for
 * the current orientation.
 */
private AdSize getAdSize() {
    Display display = ((WindowManager) getContext()
            .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Example: 1080 px at density 2.625 gives 411.4, truncated to 411 dp.
    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
}

/**
 * Initializes the ads SDK, adds an empty banner to the bottom of the layout, then requests consent
 * info; the ad itself is requested only later, from a consent callback.
 */
private void loadBannerAd() {
    if (!isNetworkAvailable(getContext())) {
        return;
    }
    // The init callback does nothing, and the code below does not wait for it to complete.
    MobileAds.initialize(getContext(), AdCalculatorView::onMobileAdsInitialized);

    // The banner is added before the Activity lookup, so when no Activity is found it stays in the
    // layout with no ad.
    adView = new AdView(getContext());
    adView.setAdSize(getAdSize());
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


    LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
    );
    this.addView(adView, params);


    // The consent info update needs an Activity, not just a Context.
    Activity activity = findActivity(getContext());
    if (activity == null) {
        Log.e("AdBannerView", "Cannot get Activity from context. Ads not loaded.");
        return;
    }

    ConsentRequestParameters params2 =
            new ConsentRequestParameters.Builder().build();
    consentInfo = UserMessagingPlatform.getConsentInformation(getContext());
    requestConsent(activity, params2);
}

private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    // no-op
}

/**
 * Runs after a successful consent info update and decides between the two kinds of request from
 * the reported status.
 */
private void onConsentReady() {
    // Status 2 is treated as being in the EEA
    boolean inEEA = consentInfo.getConsentStatus() == 2;
    loadAd(inEEA);
}

/**
 * The error may be null, so its message is read only when present.
 */
private void onConsentFailed(FormError error) {
    Log.e("UMP", "Consent info update failed: " + (error != null ? error.getMessage() : "unknown"));
    // A failed consent update still loads an ad, with the non-personalized extra.
    loadAd(true);
}

/**
 * Builds an ad request. When isEEA is true it attaches the AdMob network extras bundle that asks
 * for non-personalized ads; otherwise the request carries no extras.
 */
private void loadAd(boolean isEEA) {
    AdRequest.Builder builder = new AdRequest.Builder();
    if (isEEA) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        Log.d("AdBannerView", "EEA detected → loading non-personalized ads");
    } else {
        Log.d("AdBannerView", "Outside EEA → loading personalized ads");
    }

    AdRequest adRequest = builder.build();
    // Guards against a missing banner view; when it is absent the request is dropped and only an
    // error is logged.
    if (adView != null) {
        adView.loadAd(adRequest);
    } else {
        Log.e("AdBannerView", "AdView is null, cannot load ad.");
    }
}

/**
 * The update runs asynchronously; exactly one of the two callbacks follows, and each ends in
 * loadAd.
 */
private void requestConsent(Activity activity, ConsentRequestParameters params) {
    consentInfo.requestConsentInfoUpdate(activity, params, this::onConsentReady, this::onConsentFailed);
}

/**
 * True only when an active network exists and reports itself connected; a null active network
 * counts as offline.
 */
public boolean isNetworkAvailable(Context context) {
    //Check for network availability first
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
}

    /**
     * Sets up this view as a full-size vertical container and builds every child immediately, so
     * the displays and keys exist as soon as construction returns.
     */
    public AdCalculatorView (Activity activity) {
        super(activity);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.skin1_background);
        this.typeface = ResourcesCompat.getFont(this.getContext(), R.font.font_second);
        // Must come before buildKeypad, because each button takes this.clickHandler as its
        // listener and would otherwise get null.
        this.clickHandler = new CalculatorController(this);
        this.buildKeypad();
    }

    /**
     * One listener shared by every key; setViewWhereClickHappen also writes its displayText field.
     */
    CalculatorController clickHandler;

    /**
     * Returns the context given to the constructor, which is the hosting Activity.
     */
    @Override
    public Context getcontext(){
        return super.getContext();
    }

    @Override
    public TextView getdisplay() { return this.display;}

    @Override
    public TextView getdisplayHistory() { return this.displayHistory; }

    public Resources getresources(){
        return this.cachedResources;
    }

    public View getviewWhereClickHappen(){
        return this.clickedView;
    }

    /**
     * The view must be a TextView (a Button is one), or the cast throws. Its label is copied into
     * the controller's displayText and then replaces the main display's text, so both stay in
     * step.
     */
    public void setViewWhereClickHappen(View view) {
        this.clickedView=view;
        this.clickHandler.displayText=((TextView)view).getText().toString();
        this.display.setText(clickHandler.displayText);
    }

}
