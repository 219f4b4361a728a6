/*
 * Builds a portrait calculator screen in code. It stacks a main display, a history line and five
 * rows of keypad buttons, and adds a banner ad when a network is connected. The rows are sized to
 * fill the height left over by the other parts. Every button shares one CalculatorController,
 * created with this view so it can reach the display and history through the CalculatorBinding
 * getters. createDisplay and createDisplayHistory must run before the row height is computed,
 * because they fill displayHeight and historyHeight. Ad loading is a chain: loadAd creates the
 * AdView and requests consent info, and only the two consent callbacks build and send the
 * AdRequest.
 */
package calculator.innovit.com.calculatrice;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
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
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class BasicCalculatorView extends LinearLayout implements CalculatorBinding{
    /**
     * Each inner array is one keypad row, left to right, and each string becomes both the button
     * text and its tag. The empty string at row 4, column 2 yields a blank key. buildKeypad styles
     * keys by row and column index, not by label, so moving a label changes how it looks.
     */
    final static String[][] keys = new String[][] {
            { "AC", "%", "+/-", "\u00f7" },
            { "7", "8", "9", "x"},
            { "4", "5", "6", "-"},
            { "1", "2", "3", "+" },
            { "0", ".", "", "="}
    };

    TextView display;
    Resources resources;
    /**
     * This single controller is the click listener of every key button.
     */
    CalculatorController listener;
    View viewWhereClickHappen;
    TextView displayHistory;
    /**
     * displayHeight and historyHeight are pixel heights written as a side effect of createDisplay
     * and createDisplayHistory. buildKeypad reads them to work out the keypad row height.
     */
    int displayHeight;
    int historyHeight;

    public BasicCalculatorView(Activity ct){
        super(ct);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setBackgroundResource(R.drawable.blur_background_png);
        // Must come before buildKeypad, which hands this listener to every button it creates.
        listener = new CalculatorController(this);
        buildKeypad();
    }



    /**
     * Adds the two text views, then measures the screen. It subtracts the display, history,
     * navigation bar, action bar and ad heights, splits what is left evenly across the rows, and
     * creates the buttons. Finally it starts the ad load.
     */
    private void buildKeypad() {

        // These two calls must stay ahead of the height math below, since they set the fields it
        // subtracts.
        display = createDisplay();
        displayHistory = createDisplayHistory();
        addView(display);
        addView(displayHistory);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight;

        // From API 30 the height comes from the current window bounds. Older versions use the real
        // display size, which includes system decorations.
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


        int rows = keys.length;


        // Action bar height
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme defines no actionBarSize, and
        // actionBarHeight then stays 0.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }


// Navigation bar height (bottom)
        int navigationBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the guard leaves
        // navigationBarHeight at 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

// Ads height
        int adsHeight = isNetworkAvailable(getContext()) ? (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, getAdSize().getHeight(), getResources().getDisplayMetrics()) : 0;


        // Example: screen 2400, display 387, history 182, navigation bar 126, action bar 147 and a
        // 50 dp ad at density 2.75 (137 px). That gives 2400 - 842 - 137 = 1421.
        int totalAvailableHeight = screenHeight - (displayHeight + historyHeight + navigationBarHeight + actionBarHeight) - adsHeight;
        // Integer division drops the remainder, so 1421 / 5 gives rows of 284 px and leaves 1 px
        // unused.
        int height = totalAvailableHeight / rows;


        // Generate the rows & keys.
        for (int i = 0; i < rows; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams rowLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height);


            int length = keys[i].length;

            // A width of 0 with weight 1 splits each row equally among its four keys. This one
            // params object is shared by every button in the row.
            LayoutParams param = new LayoutParams(0 ,LayoutParams.MATCH_PARENT,1.0f);
            param.setMargins(1, 1, 1, 1);

            for (int j = 0; j < length; j++) {
                Button b = new Button(getContext());
                b.setText(keys[i][j]);
                // The tag holds the same string as the visible text.
                b.setTag(keys[i][j]);
                b.setTextSize(30);// font size keys

                b.setOnClickListener(listener);

                // This test comes first, so row 0, column 3 (÷) fails it and takes the row 0
                // branch instead. The label "=" at row 4, column 3 gets the operator style here.
                if (i != 0 && j == 3) {//x,-,+,=
                    b.setAllCaps(false);//to hide the capitalize letters
                    b.setBackgroundResource(R.drawable.greydarkerbutton_png);
                    b.setTextColor(getResources().getColor(R.color.textTopButtons));
                }else if(i == 0){//AC,%,+/-,÷
                    b.setBackgroundResource(R.drawable.greydarkerbutton_png);
                    b.setTextColor(getResources().getColor(R.color.textButtons));
                }
                else if(i == 4 && j == 2){//empty key
                    // Only the blank key at row 4, column 2 gets the light grey background.
                    b.setBackgroundResource(R.drawable.lightgreybutton_png);
                    b.setTextColor(getResources().getColor(R.color.textButtons));
                }
                else{
                    b.setBackgroundResource(R.drawable.whitebutton_png);
                    b.setTextColor(getResources().getColor(R.color.textButtons));
                }

                row.addView(b, param);
            }
            addView(row, rowLayoutParams);
        }
        // loadAd checks connectivity again itself, so this guard only avoids the call.
        if (isNetworkAvailable(getContext())) {
            loadAd();
        }
    }

    /**
     * Returns the main result view with a height of 17% of the display height from getSize. The
     * result is stored in displayHeight for buildKeypad.
     */
    private TextView createDisplay() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayHeightScreen = 0;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        displayHeightScreen = size.y;
        // Multiplying before dividing keeps integer precision. For example, 2280 * 17 / 100 = 387.
        displayHeight = (displayHeightScreen * 17/100); // 17% height of the display

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                displayHeight);
        params.setMargins(0, 0, 0, 0);

        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setText("0");
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        tv.setTextColor(getResources().getColor(R.color.textButtons));
        tv.setTextSize(46);
        tv.setLayoutParams(params);
        tv.setPadding(2, 0, 2, 0);
        tv.setTextIsSelectable(true);
        // Uniform autosizing picks a text size from 12 to 100 sp in 2 sp steps so the number fits
        // the view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 12, 100,
                2, TypedValue.COMPLEX_UNIT_SP);



        int colors[] = {
                0x819FF7,
                0xCEE3F6
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);

        gd.setCornerRadius(0f);

        tv.setBackgroundColor(getResources().getColor(R.color.displayBackground));

        return tv;
    }

    /**
     * Builds the smaller history line the same way as createDisplay. Its height is 8% of the
     * getSize height and is stored in historyHeight, for example 2280 * 8 / 100 = 182.
     */
    private TextView createDisplayHistory(){
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayHistoryHeight = 0;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        displayHistoryHeight = size.y;
        historyHeight = (displayHistoryHeight * 8/100) ; // 8% height of the display

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                historyHeight);
        params.setMargins(0, 0, 0, 0);

        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setText("");
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.skin7_history_text));
        tv.setLayoutParams(params);
        tv.setPadding(2, 5, 5, 5);

        int colors[] = {
                0x819FF7,
                0xCEE3F6
        };

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors);

        gd.setCornerRadius(0f);

        tv.setBackgroundColor(getResources().getColor(R.color.displayBackground));

        return tv;
    }

    public Resources getresources() {
        return resources;
    }

    public View getviewWhereClickHappen() {
        return viewWhereClickHappen;
    }

    /**
     * The view is cast to TextView, so it must be a TextView or a subclass, such as a Button. Its
     * text replaces the controller's displayText and is shown in the main display.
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
     * Unwraps ContextWrapper layers recursively until it finds an Activity. It returns null if the
     * chain ends without one.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper) return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }


    private AdView adView;
    /**
     * Converts the screen width from pixels to dp, for example 1080 / 2.75 = 392.7, truncated to
     * 392. It returns the anchored adaptive banner size for that width in the current orientation.
     * buildKeypad and loadAd each call it.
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
     * Passed to MobileAds.initialize, and it does nothing with the status.
     */
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    /**
     * Initializes the Mobile Ads SDK, creates and adds the AdView, then asks the User Messaging
     * Platform for consent info. The ad request itself is sent later, from a consent callback.
     */
    private void loadAd() {
        if (!isNetworkAvailable(getContext())) {
            return; // Skip if no internet
        }

        // Initialize SDK
        MobileAds.initialize(getContext(), BasicCalculatorView::onMobileAdsInitialized);

        // Configure AdView
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("YOUR_AD_UNIT_ID");

        // Add AdView to layout
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Added after the keypad rows, so the banner sits at the bottom in the space that
        // adsHeight reserved.
        addView(adView, layoutParams);

        // Safely get Activity context
        Activity activity = findActivity(getContext());
        // When no Activity is found the AdView stays in the layout, but no consent request or ad
        // request is made.
        if (activity == null) {
            Log.e("AdBannerView", "Cannot get Activity from context. Ads not loaded.");
            return;
        }

        // Request consent params
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // Initialize consent manager (field variable)
        consentInformation = UserMessagingPlatform.getConsentInformation(getContext());

        // Request consent info update
        requestConsent(activity, params);
    }

    /**
     * A consent status equal to 2 is sent to loadBannerAd as true, which produces a
     * non-personalized request. Any other status gives a personalized one.
     */
    private void onConsentStatusChecked() {
        boolean isEea = (consentInformation.getConsentStatus() == 2);
        loadBannerAd(isEea);
    }

    /**
     * An update failure also leads to a non-personalized request. formError may be null, which
     * logs "unknown".
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " + (formError != null ? formError.getMessage() : "unknown"));
        loadBannerAd(true); // fallback: load non-personalized
    }

    /**
     * When isEea is true, adds an extras bundle with "npa" set to "1" for the AdMob adapter. The
     * request is only sent if loadAd has already created adView.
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
     * Assigned in loadAd just before requestConsent. onConsentStatusChecked reads it, so it must
     * be set before the update is requested.
     */
    private ConsentInformation consentInformation;

    /**
     * Registers onConsentStatusChecked for success and onConsentFailed for failure. Exactly one of
     * them continues the ad load.
     */
    private void requestConsent(Activity activity, ConsentRequestParameters params) {
        consentInformation.requestConsentInfoUpdate(activity, params,
                this::onConsentStatusChecked,
                this::onConsentFailed
        );
    }


    /**
     * getActiveNetworkInfo returns null when there is no active network, and the null check avoids
     * calling isConnected on it. Each call queries the connectivity service afresh.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
