/*
 * Builds a calculator screen in code as a vertical stack: a large result display, a smaller
 * history line under it, five rows of four buttons and, when a network connection is present, an
 * adaptive banner ad at the bottom. The constructor loads the font and creates a
 * CalculatorController before buildLayout, because every button is given both. Each button row
 * gets an equal share of the window height left after the two text views, the action bar, the
 * navigation bar and the ad. The banner only requests an ad after a User Messaging Platform
 * consent update ends, whether it succeeds or fails. The controller reaches the display and
 * history through the CalculatorBinding getters and setViewWhereClickHappen.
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
 * Implements CalculatorBinding so the CalculatorController built with this view can reach its
 * context, display and history line.
 */
public class BasicCalculatorView2 extends LinearLayout implements CalculatorBinding {

    /**
     * Assigned in setUpAds just before requestConsentInfo, and read by onConsentSuccess. When
     * there is no network or no Activity, it is never assigned and no consent callback runs.
     */
    private ConsentInformation consentInformation;
    Typeface typeface;
    TextView display, displayHistory;
    CalculatorController clickListener;
    /**
     * Set as side effects of createDisplayView and createHistoryView. buildLayout calls those
     * before it computes the row height; if it did not, both would be 0 and the rows would also
     * take the space the text views use.
     */
    int displayHeight,historyHeight;
    /**
     * Created only in setUpAds, so it stays null when offline; loadAd checks for that.
     */
    AdView adView;
    Resources resources;
    /**
     * The last view passed to setViewWhereClickHappen.
     */
    View clickedView;

     /**
      * Each inner array is one row and each string is one button's label and tag. The number of
      * rows divides the height left for buttons. buildLayout picks each button's style by row and
      * column index, so moving a label moves it into another style. The empty cell at row 4,
      * column 2 gets the backspace drawable.
      */
     static final String[][] buttonLabels = {
            {"AC", "%", "+/-", "÷"},
            {"7",   "8",   "9",   "x"},
            {"4",   "5",   "6",   "-"},
            {"1",   "2",   "3",   "+"},
            {"0",   ".",   "",   "="}
    };
    /**
     * Children are added as display, history, five button rows, then the ad, and that is their
     * top-to-bottom order on screen.
     */
    private void buildLayout() {

        // Display area
        display = createDisplayView();
        // Replaces the sans-serif face set inside createDisplayView with the font loaded in the
        // constructor.
        display.setTypeface(typeface);
        displayHistory = createHistoryView();
        displayHistory.setTypeface(typeface);
        addView(display);
        addView(displayHistory);

        // Calculate height for each button row

        // -------------------------------
        // Get screen height (raw, includes insets)
        // -------------------------------
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // On API 30 and newer, the height comes from the current window bounds. Older versions use
        // the display's real size, which includes the system bars.
        int screenHeight=0;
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
        // If the theme does not resolve actionBarSize, the action bar height stays 0 and the rows
        // get that space.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // -------------------------------
        // Get navigationBarHeight (px)
        // -------------------------------
        int navigationBarHeight = 0;
        // getIdentifier returns 0 when the system has no such dimension, so the check leaves the
        // navigation bar height at 0.
        int navResourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navResourceId > 0) {
            navigationBarHeight = getResources().getDimensionPixelSize(navResourceId);
        }

        // The adaptive banner height is in dp and is converted to px with the display density; for
        // example, 50 dp at density 3.0 reserves 150 px. When offline no banner is added, so
        // nothing is reserved.
        int adHeight = 0;
        if (isNetworkAvailable(getContext())) {
            adHeight = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getAdSize().getHeight(),
                    getResources().getDisplayMetrics()
            );
        }

        // Example: a 2400 px window with display 408, history 192, navigation bar 126, action bar
        // 168 and ad 150 gives (2400 - 894 - 150) / 5 = 271 px per row. Integer division drops the
        // remainder, so up to 4 px stay unused.
        int rowHeight = (screenHeight - (displayHeight+ historyHeight + navigationBarHeight + actionBarHeight)-adHeight)/ buttonLabels.length;

        // Button rows (dynamic layout)
        for (int i = 0; i < buttonLabels.length; i++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);

            LayoutParams rowParams =
                    new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            rowHeight);
            rowParams.setMargins(0, 0, 0, 0);

            int colCount = buttonLabels[i].length;

            // One params object is shared by every button in the row. Width 0 with weight 1 splits
            // the row width equally among the four buttons.
            LayoutParams btnParams =
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                    btnParams.setMargins(0, 0, 0, 0);

            for (int j = 0; j < colCount; j++) {

                Button btn = new Button(getContext());
                btn.setText(buttonLabels[i][j]);
                // The tag keeps the label exactly as it is in the array. The decimal key's visible
                // text is replaced later, but its tag still holds ".".
                btn.setTag(buttonLabels[i][j]);
                btn.setTextSize(30);
                btn.setTypeface(typeface);
                // All buttons share the single controller created in the constructor.
                btn.setOnClickListener(clickListener);


                // The style depends on position, and the branch order decides overlaps. Top-left
                // is the clear key, and columns 1 and 2 of row 0 use the function skin. Column 3
                // of rows 0 to 3 uses the operator skin, so the top-right "÷" counts as an
                // operator. Row 4 gets the equals key, the backspace drawable and the decimal key;
                // every other cell gets digit styling.
                if(j == 0 && i==0){
                    btn.setTextSize(30);
                    btn.setBackgroundColor(Color.RED); // fond rouge
                    btn.setTextColor(getResources().getColor(R.color.skin4_top_text));
                    btn.setBackgroundResource(R.drawable.skin4_button_function);
                }else if ((j == 1 || j==2) && (i == 0) ) {
                    btn.setTextSize(30);
                    btn.setBackgroundColor(Color.GRAY);
                    btn.setTextColor(getResources().getColor(R.color.skin4_top_text));
                    btn.setBackgroundResource(R.drawable.skin4_button_function);
                } else if ((j == 3) && (i <=3) ) {
                    btn.setTextSize(34);
                    btn.setAllCaps(false);
                    btn.setBackgroundColor(Color.GRAY);
                    btn.setTextColor(Color.WHITE);
                    btn.setBackgroundResource(R.drawable.skin4_button_operator);
                } else if ((j == 3) && (i == 4) ) {
                    btn.setTextSize(34);
                    btn.setBackgroundColor(getResources().getColor(R.color.skin4_equal));
                    btn.setTextColor(Color.WHITE);
                    btn.setBackgroundResource(R.drawable.skin4_button_operator);
                }

                else if ((j == 2) && (i == 4) ) {
                    btn.setTextSize(30);
                    btn.setBackgroundColor(Color.WHITE);
                    btn.setTextColor(Color.WHITE);
                    btn.setBackgroundResource(R.drawable.skin4_button_backspace);
                }
                else if ((j == 1) && (i == 4) ) {
                    // The visible decimal separator comes from a string resource rather than the
                    // array.
                    btn.setText(getContext().getString(R.string.decimal));
                    btn.setTextSize(30);
                    btn.setBackgroundColor(Color.WHITE);
                    btn.setTextColor(getResources().getColor(R.color.skin4_text));
                    btn.setBackgroundResource(R.drawable.skin4_button_digit);
                }

                else  {
                    btn.setTextSize(30);
                    btn.setBackgroundColor(Color.WHITE);
                    btn.setTextColor(getResources().getColor(R.color.skin4_text));
                    btn.setBackgroundResource(R.drawable.skin4_button_digit);

                }

                row.addView(btn, btnParams);
            }

            addView(row, rowParams);
        }
        // Ads are set up after all rows, so the banner is the last child, under the keypad.
        if(isNetworkAvailable(getContext())){
            setUpAds();
        }
    }

    /**
     * Sets displayHeight to 17% of the display height from getSize, rounded down by integer math;
     * for example, 2400 px gives 408 px. The text starts as "0", right-aligned and selectable, and
     * shrinks or grows within the auto-size range to fit long numbers.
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
        params.setMargins(0, 0, 0, 0);

        TextView view = new TextView(getContext());
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setText("0");
        view.setTypeface(android.graphics.Typeface.SANS_SERIF,Typeface.NORMAL);
        view.setTextColor(getResources().getColor(R.color.skin4_text));
        view.setTextSize(46);
        view.setLayoutParams(params);
        view.setPadding(2, 0, 2, 0);
        view.setTextIsSelectable(true);
        // Auto-size range 12 to 100 sp in steps of 2.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 12, 100, 2, TypedValue.COMPLEX_UNIT_SP);
        int colors[] = {0x819FF7, 0xCEE3F6};
        GradientDrawable lineDelimStyle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); // defining gradient ranges
        lineDelimStyle.setCornerRadius(0.f); // defining corner radius
        view.setBackgroundColor(getResources().getColor(R.color.skin4_display_background));

        return view;
    }
    /**
     * Sets historyHeight to 8% of the display height; for example, 2400 px gives 192 px. The view
     * starts empty, with 15 sp text.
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
        params.setMargins(0, 0, 0, 0);

        TextView view = new TextView(getContext());
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setText("");
        view.setTypeface(android.graphics.Typeface.SANS_SERIF,Typeface.NORMAL);
        view.setTextColor(getResources().getColor(R.color.skin4_history_text));
        view.setTextSize(15);
        view.setLayoutParams(params);
        view.setPadding(2, 5, 2, 5);
        int colors[] = {0x819FF7, 0xCEE3F6};
        GradientDrawable lineDelimStyle = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); // defining gradient ranges
        lineDelimStyle.setCornerRadius(0.f); // defining corner radius
        view.setBackgroundColor(getResources().getColor(R.color.skin4_display_background));

        return view;
    }
    /**
     * Walks down the chain of ContextWrapper base contexts until it reaches an Activity. Returns
     * null if the chain ends at a context that is neither.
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
     * Converts the display width from px to dp; for example, 1080 px at density 3.0 gives 360 dp.
     * It then asks for an anchored adaptive banner of that width in the current orientation.
     * buildLayout also uses the returned height to reserve space.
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
     * The AdView is added to the layout before consent is known, and stays empty until loadAd runs
     * from one of the consent callbacks. If no Activity is found, the banner stays in the layout
     * but no request is made.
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
     * The initialization callback does nothing, so only the consent callbacks drive ad loading.
     */
    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {

    }
    /**
     * A status of 2 leads to a request with the npa extra; every other status leads to a plain
     * request.
     */
    private void onConsentSuccess() {
        int state = consentInformation.getConsentStatus();
        // consent status 2: consent is required
        boolean isEea = state == 2;
        loadAd(isEea);
    }

    /**
     * Failure still loads an ad, with the npa extra. A null error is logged as "unknown".
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " +
                (formError != null ? formError.getMessage() : "unknown"));
        loadAd(true);
    }
    /**
     * When isEea is true, the request carries an extras bundle for the AdMob adapter; otherwise it
     * is a plain request. Without an AdView it only logs.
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
     * Both handlers end in loadAd, so an ad request is attempted however the consent update
     * finishes.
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
     * True only when an active network exists and reports itself connected. The result is queried
     * again at each call and not stored.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager=
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo()
                != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    /**
     * typeface and clickListener must be set before buildLayout, which hands them to every button.
     */
    public BasicCalculatorView2(Activity context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.skin4_history_text));
        typeface = ResourcesCompat.getFont(getContext(), R.font.atomcentaurinove);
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
     * Stores the view, copies its text into the controller's displayText and shows that text in
     * the display. v must be a TextView (a Button is one), or the cast throws ClassCastException.
     */
    public void setViewWhereClickHappen(View v) {
        clickedView = v;
        clickListener.displayText=((TextView) clickedView).getText().toString();
        display.setText(clickListener.displayText);
    }
}
