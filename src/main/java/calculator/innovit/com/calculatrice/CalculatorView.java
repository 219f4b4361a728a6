/*
 * Builds a calculator screen in code from a fixed label grid: a result display, a history line,
 * five rows of keys that split the remaining screen height, and a banner ad at the bottom when a
 * network is available. Every key uses one CalculatorController as its click listener, and that
 * controller reaches the displays through the CalculatorBinding getters on this view. The display
 * builders record their heights, which buildKeypad then subtracts, so they must run first. Ads
 * follow a chain: SDK init, banner creation, a consent info update, then a request whose
 * personalization depends on the consent outcome.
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

/**
 * <p>Each button is defined by String array. And a button is surrounded by a horizontal LinearLayout.</p>
 *
 * <p>All buttons are surrounded by a vertical LinearLayout.</p>
 */
public class CalculatorView extends LinearLayout implements CalculatorBinding{
    /**
     * displayHeight is set by createDisplay and historyHeight by createHistoryDisplay; both are
     * later subtracted from the screen height when buildKeypad sizes the key rows.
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
     * Stays null unless loadBannerAd runs; loadAd checks it before requesting.
     */
    AdView adView;
    /**
     * Assigned in loadBannerAd right before requestConsent, so it is set before either consent
     * callback reads it.
     */
    private ConsentInformation consentInfo;


    /**
     * Five rows of four labels read by buildKeypad. Each label also becomes the button's tag, and
     * the empty cell at row 4, column 2 gives a key tagged with the empty string.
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
     * Five rows of seven labels, some with HTML sup and small tags around exponents, which a plain
     * setText would show literally.
     */
    static String[][] scientificLabels = {{"x!", "", "()", "AC", "%", "+/-", "\u00F7"},
            {"sin", "cos", "tan", "7", "8", "9", "x"},
            {"ln", "log", "1/x", "4", "5", "6", "-"},
            {"e<sup><small>x</small></sup>", "x<sup><small>2</small></sup>", "y<sup><small>x</small></sup>", "1", "2", "3", "+"},
            {"|x|", "\u03C0", "e", "0", ".", "", "="}};


    /**
     * Makes this view a full-size vertical container with its own background and builds all
     * children at once, so the display and keys are ready when construction returns.
     */
    public CalculatorView(Activity activity) {
        super(activity);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.skin2_background);
        // Created before buildKeypad, because each button takes this.clickHandler as its listener
        // and would get null otherwise.
        this.clickHandler = new CalculatorController(this);
        this.buildKeypad();
    }

    /**
     * Adds the display, the history line, five key rows and then, if online, the banner, in that
     * order, so the ad sits at the bottom. The row height is an equal share of the height left
     * after the two displays, navigation bar, action bar and a fixed ad allowance.
     */
    private void buildKeypad() {

        display = createDisplay();
        displayHistory = createHistoryDisplay();

        this.addView(display);
        this.addView(displayHistory);

        int navigationHeight = 0;
        int actionBarHeight = 0;
        int totalHeight = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // API 30 and above reads the current window bounds; older versions read the display's real
        // size, which includes system decor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API level 30 and above
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();

            // The returned insets are not kept; the heights subtracted below come from the theme
            // and system dimension resources.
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
        // If the theme lacks an action bar size attribute, actionBarHeight stays 0.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // A resource id of 0 means the platform dimension is not defined, and navigationHeight
        // stays 0.
        int navBarResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navBarResourceId > 0) {
            navigationHeight = getResources().getDimensionPixelSize(navBarResourceId);
        }
        // Example: total 2400, display 374, history 176, navigation 126 and action bar 147 leave
        // 1577 px.
        int keypadHeight = totalHeight - (displayHeight + historyHeight + navigationHeight + actionBarHeight);
        if (isNetworkAvailable(this.getContext())) {
            // Reserve 50dp for the banner ad
            int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics());
            keypadHeight -= adHeight;
        }

        int rows = basicLabels.length;
        for (int i = 0; i < rows; i ++) {
            LinearLayout row = new LinearLayout(this.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    keypadHeight / rows);
            rowParams.setMargins(0, 0, 0, 0);
            int cols = basicLabels[i].length;
            // Zero width with weight 1 splits each row's width equally; the same params object
            // serves every button in the row.
            LayoutParams buttonParams = new LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    1);
            buttonParams.setMargins(0, 0, 0, 0);
            for (int j = 0; j < cols; j++) {
                Button b = new Button(this.getContext());
                b.setText(basicLabels[i][j]);
                // The listener can identify a key by this tag; the empty-label key keeps the empty
                // string as its tag.
                b.setTag(basicLabels[i][j]);
                b.setTextSize(30);
                b.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                b.setOnClickListener(this.clickHandler);

                // Style depends on position: AC, % and +/- in light gray; the right column (÷, x,
                // -, +, =) in orange with white text; then the empty cell, ".", and all remaining
                // keys.
                if (i == 0 && (j >= 0 && j <= 2)) {
                    b.setBackgroundResource(R.drawable.cal_button_lightgray);
                    b.setTextColor(Color.BLACK);
                } else if ((i == 0 && j == 3) || (i >= 1 && i <= 3 && j == 3)) {
                    // Keeps "x" lowercase even if the theme capitalizes button text.
                    b.setAllCaps(false);
                    b.setBackgroundResource(R.drawable.cal_button_orange);
                    b.setTextColor(Color.WHITE);
                } else if (i == 4 && j == 3) {
                    b.setBackgroundResource(R.drawable.cal_button_orange);
                    b.setTextColor(Color.WHITE);
                } else if (i == 4 && j == 2) {
                    // The empty-label cell is shown only by its backspace background image.
                    b.setBackgroundResource(R.drawable.skin2_button_backspace);
                    b.setTextColor(Color.BLACK);
                } else if (i == 4 && j == 1) {
                    b.setBackgroundResource(R.drawable.cal_button_darkgray);
                    b.setTextColor(Color.BLACK);
                } else {
                    b.setBackgroundResource(R.drawable.cal_button_darkgray);
                    b.setTextColor(this.getResources().getColor(R.color.lightergray));
                }
                row.addView(b, buttonParams);
            }
            this.addView(row, rowParams);
        }
        // Checked again here, so a network lost since the height math leaves the reserved 50 dp
        // empty.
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
        // getSize reports the usable app area, unlike the getRealSize used in buildKeypad, so the
        // percentage is taken of that smaller size.
        Display mDisplay = mWindowManager.getDefaultDisplay();


        // Create a Point object to hold the screen dimensions.
        Point point = new Point();
        mDisplay.getSize(point);

        // Calculate the display height as 17% of the total screen height.
        this.displayHeight = point.y * 17 / 100;

        // Create LinearLayout parameters for the display TextView.
        // It should fill the parent's width and have the calculated height.
        LayoutParams lpdisplay = new LayoutParams(LayoutParams.MATCH_PARENT, this.displayHeight);
        lpdisplay.setMargins(0, 0, 0, 0);

        // Create the TextView and configure its properties.
        TextView largeText = new TextView(this.getContext());
        largeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        largeText.setText("0");
        largeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        largeText.setTextColor(this.getResources().getColor(R.color.lighterbrown));
        largeText.setTextSize(46);
        largeText.setLayoutParams(lpdisplay);

        largeText.setPadding(2, 0, 2, 0);
        // Lets the user select and copy the displayed value.
        largeText.setTextIsSelectable(true);
        int maxFontSize = 100;
        int minFontSize = 12;
        // Text shrinks from 100 down to 12 sp in steps of 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(largeText, minFontSize,maxFontSize, 2, TypedValue.COMPLEX_UNIT_SP);
        int[] colors = {0x819FF7 /* top */, 0xCEE3F6 /* bottom */};

        // The gradient is built but not applied; a plain background color is used instead.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gradientDrawable.setCornerRadius(0f); // No rounded corners.
        largeText.setBackgroundColor(this.getResources().getColor(R.color.darkergray));
        // Return the configured TextView.
        return largeText;
    }
    /**
     * Builds the line under the main display, 8% of the usable height (2200 * 8 / 100 = 176 px),
     * starting empty, with smaller text than the result display.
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
        lpdisplay.setMargins(0, 0, 0, 0);

        // Create the TextView and configure its properties.
        TextView largeText = new TextView(this.getContext());
        largeText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        largeText.setText("");
        largeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        largeText.setTextColor(this.getResources().getColor(R.color.evenlighterbrown));
        largeText.setTextSize(15);
        largeText.setLayoutParams(lpdisplay);
        largeText.setPadding(2, 5, 2, 5);

        int[] colors = {0x819FF7 /* top */, 0xCEE3F6 /* bottom */};

        // The gradient is built but not applied; a plain background color is used instead.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gradientDrawable.setCornerRadius(0f); // No rounded corners.
        largeText.setBackgroundColor(this.getResources().getColor(R.color.darkergray));
        // Return the configured TextView.
        return largeText;
    }

    /**
     * Follows wrapped base contexts until an Activity is found, returning null when the chain ends
     * elsewhere; since the constructor passes an Activity to super, the first check normally
     * succeeds.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Converts the screen width from pixels to dp and asks the ads SDK for an anchored adaptive
     * banner of that width in the current orientation.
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
     * Initializes the SDK, adds an empty banner view below the keys, then starts a consent info
     * update whose callbacks trigger the actual ad request.
     */
    private void loadBannerAd() {
        if (!isNetworkAvailable(getContext())) {
            return;
        }
        // The init callback does nothing, and the steps below do not wait for initialization.
        MobileAds.initialize(getContext(), CalculatorView::onMobileAdsInitialized);

        // Added to the layout before the Activity lookup, so if that lookup fails the banner stays
        // in place with no ad.
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        this.addView(adView, params);


        // requestConsentInfoUpdate needs an Activity, not a plain Context.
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
     * Called once the consent info update succeeds; picks the request type from the current
     * status.
     */
    private void onConsentReady() {
        // Status 2 is treated as being in the EEA
        boolean inEEA = consentInfo.getConsentStatus() == 2;
        loadAd(inEEA);
    }

    /**
     * The error can be null, so its message is read only when present.
     */
    private void onConsentFailed(FormError error) {
        Log.e("UMP", "Consent info update failed: " + (error != null ? error.getMessage() : "unknown"));
        // A failed consent update still loads an ad, with the non-personalized extra.
        loadAd(true);
    }

    /**
     * Creates an ad request, adding the AdMob extras bundle that asks for non-personalized ads
     * when isEEA is true; otherwise no extras are added.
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
        // Without a banner view, the request is built but only an error is logged.
        if (adView != null) {
            adView.loadAd(adRequest);
        } else {
            Log.e("AdBannerView", "AdView is null, cannot load ad.");
        }
    }

    /**
     * Asynchronous; one of the two callbacks follows, and both end in loadAd.
     */
    private void requestConsent(Activity activity, ConsentRequestParameters params) {
        consentInfo.requestConsentInfoUpdate(activity, params, this::onConsentReady, this::onConsentFailed);
    }

    /**
     * Reports online only when an active network exists and says it is connected; a null active
     * network means offline.
     */
    public boolean isNetworkAvailable(Context context) {
        //Check for network availability first
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shared listener for every key; setViewWhereClickHappen also writes its displayText field.
     */
    CalculatorController clickHandler;

    /**
     * Returns the context passed to the constructor, the hosting Activity.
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
     * The view must be a TextView (Buttons are), or the cast throws. Its label becomes the
     * controller's displayText and then the main display's text, keeping the two in step.
     */
    public void setViewWhereClickHappen(View view) {
        this.clickedView=view;
        this.clickHandler.displayText=((TextView)view).getText().toString();
        this.display.setText(clickHandler.displayText);
    }

}
