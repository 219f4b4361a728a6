/*
 * Builds a full-screen calculator keypad with a result line, a smaller history line, five rows of
 * buttons and, when a network is up, an ad banner below them. The constructor creates one
 * CalculatorController and then calls buildLayout. buildLayout creates the two text lines first,
 * because their heights are stored in fields that the button-row height formula subtracts from the
 * screen height. Every button sends its clicks to that one controller. The banner path runs
 * loadAd, then a consent update, then one of two consent callbacks, then requestAdWithConsent.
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
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ClassicCalculatorView extends LinearLayout implements CalculatorBinding {

    /**
     * Main result line. It is built by createDisplay, exposed through getdisplay, and overwritten
     * by setViewWhereClickHappen.
     */
    TextView display;
    Resources appResources;
    /**
     * Secondary line above the keypad. It starts empty and is exposed through getdisplayHistory.
     */
    TextView displayHistory;

    /**
     * A single controller is shared by every button as its click listener and is built with this
     * view as its binding. It must exist before buildLayout runs, or the buttons would be
     * registered with a null listener.
     */
    CalculatorController keyListener;
    /**
     * Five rows of four labels. The row count sets each row's height, and each label is also
     * stored as its button's tag. The empty string in the last row still produces a button.
     */
    static final String[][] buttonLabels = {
            {"AC", "%", "+/-", "÷"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}
    };

    /**
     * Last view handed to setViewWhereClickHappen. Only its getter reads it here.
     */
    View viewWhereClickHappen;
    /**
     * Pixel heights set as a side effect of createDisplay and createDisplayHistory. buildLayout
     * subtracts them, so both creators must run before its height arithmetic or they would still
     * be 0.
     */
    int displayHeight, displayHistoryHeight;

    @Override
    public Context getcontext() {
        return super.getContext();
    }
    // Start UMP
    private ConsentInformation consentInformation;

    // Your AdMob Banner View
    AdView adView;
    public Resources getresources() {
        return appResources;
    }

    @Override
    public TextView getdisplay() {
        return display;
    }

    @Override
    public TextView getdisplayHistory() {
        return displayHistory;
    }

    public View getviewWhereClickHappen() {
        return viewWhereClickHappen;
    }


    /**
     * v must be a TextView, or the cast throws ClassCastException. Its text is copied into the
     * controller's displayText and then shown on the display, so the two hold the same string.
     */
    public void setViewWhereClickHappen(View v) {
        viewWhereClickHappen = v;
        keyListener.displayText = ((TextView) v).getText().toString();
        display.setText(keyListener.displayText);
    }

    /**
     * The controller is created before buildLayout because every button built there registers
     * keyListener as its listener.
     */
    public ClassicCalculatorView(Activity context) {
        super(context);

        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundResource(R.drawable.gradien_calcutrice_1);
        keyListener = new CalculatorController(this);

        buildLayout();
    }

    /**
     * Worked height example: screen 2000 px tall (getSize) and 2200 px real, with a 147 px action
     * bar, a 126 px nav bar and no network. The display gets 340 px and the history 160 px.
     * usableHeight is 2200 - (340+160+126+147) - 0 = 1427, so each of the 5 rows is 285 px tall.
     */
    private void buildLayout() {


        /**
         * le display est la case ou le calcul s'éffectue
         */
        display = createDisplay();
        displayHistory = createDisplayHistory();
        /**
         * ajout des deux textview
         */
        addView(display);
        addView(displayHistory);

        /**
         * creation et placement des boutton dans les lignes correspondantes
         */

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // On API 30 and above, the height comes from the current window bounds. Below that, it
        // comes from the real display size, which includes system decorations.
        int totalHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            // System bar insets are queried but not subtracted from the height
            metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            // Get full screen height (can include notch if present)
            totalHeight = metrics.getBounds().height();

        } else {
            Display display = windowManager.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);
            totalHeight = realSize.y;
        }

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme defines no actionBarSize, actionBarHeight stays 0 and nothing is subtracted
        // for it.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int navBarHeight = 0;
        // The nav bar height is read from the platform's own dimen. When the identifier lookup
        // returns 0, the height stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int adHeight = 0;
        // Banner space is reserved only if a network is up at this moment. The value from
        // getAdSize().getHeight() is treated as dp and converted to pixels.
        if (isNetworkAvailable(getContext())) {
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdSize().getHeight(), getResources().getDisplayMetrics());
        }

        // The result can come out small or negative on short screens. Nothing here clamps it.
        int usableHeight = totalHeight - (displayHeight + displayHistoryHeight + navBarHeight + actionBarHeight) - adHeight ;

        int numRows = buttonLabels.length;
        // Integer division drops the remainder. For example, 1427 / 5 gives 285, leaving 2 px
        // unassigned.
        int buttonHeight = usableHeight / numRows;
        /**
         * cette boucle effectue i lignes de nbColumns boutons
         */
        for (int i = 0; i < numRows; i++) {
            /**
             * les lignes se suivre de facon verticale
             */
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(HORIZONTAL);
            // Each row is exactly buttonHeight pixels tall, with 20 px side margins.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
            linearLayoutParams.setMargins(20, 0, 20, 0);
            int nbColumns = buttonLabels[i].length;
            /**
             * remplissage de chaque ligne avec les buttons caracteristique dans la liste
             */
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            buttonParams.setMargins(5, 5, 5, 5);
            for (int col = 0; col < nbColumns; col++) {
                Button button = new Button(getContext());
                button.setText(buttonLabels[i][col]);
                /**
                 * affectation d'un tag pour tous les button car il faut les identifié dans le cas du onCick
                 */
                button.setTag(buttonLabels[i][col]);
                button.setTextSize(30);
                /**
                 * la methode qui attend un click recoit le buton courant peut importe l'endroi ou se trouve le button ajouter dans la ligne
                 */
                button.setOnClickListener(keyListener);

                // Row 0 has four labels, so col <= 3 gives every button in the first row the clear
                // style.
                if((i == 0) && (col <= 3)){
                    button.setBackgroundResource(R.drawable.rounded_button_clear);
                    button.setTextColor(getResources().getColor(R.color.skin6_secondary_text));
                }
                else if((i == buttonLabels.length -1) && (col == buttonLabels[i].length-1)){
                    button.setBackgroundResource(R.drawable.rounded_button_equal);
                    button.setTextColor(getResources().getColor(R.color.colorWhiteBis));
                }
                else if((i == buttonLabels.length -1) && (col == buttonLabels[i].length-2)){
                    button.setBackgroundResource(R.drawable.rounded_button_1);
                    button.setTextColor(Color.BLACK);
                }
                else{
                    // Only buttons in this default branch turn off all-caps, so labels such as "x"
                    // show as written.
                    button.setAllCaps(false);
                    button.setBackgroundResource(R.drawable.rounded_button);
                    button.setTextColor(getResources().getColor(R.color.skin6_text));
                }

                linearLayout.addView(button, buttonParams);

            }
            addView(linearLayout, linearLayoutParams);

        }


        // Called after the rows are added, so the banner that loadAd appends becomes the last
        // child, below the keypad.
        if (isNetworkAvailable(getContext())) {
            loadAd();
        }
    }

    /**
     * Example: with a getSize height of 2000 px, displayHeight is 2000*17/100 = 340. getSize can
     * report less than the real size used in buildLayout.
     */
    private TextView createDisplay() {

        // Get the WindowManager instance
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display defaultDisplay = windowManager.getDefaultDisplay();

        // Create a Point object to store the size
        Point screenSize = new Point();

        // Get the screen size
        defaultDisplay.getSize(screenSize);

        // Get the screen height
        int screenHeight = screenSize.y;

        // Calculate the desired height (17% of screen height)
        displayHeight = (screenHeight * 17) / 100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHeight);
        params.setMargins(0, 0, 0, 0);


        TextView display = new TextView(getContext());
        display.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        display.setText("0");

        display.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        display.setTextColor(getResources().getColor(R.color.skin6_text));
        display.setTextSize(46);
        display.setLayoutParams(params);
        display.setPadding(2, 0, 2, 0);
        // Lets the user select and copy the shown result.
        display.setTextIsSelectable(true);
        // Uniform autosizing resizes the text between 12 and 100 sp in 2 sp steps to fit the
        // 340-px-style fixed box, taking over from the fixed size of 46.
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(display, 12, 100, 2, TypedValue.COMPLEX_UNIT_SP);


        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x819FF7, 0xCEE3F6});
        gradientDrawable.setCornerRadius(0f);
        display.setBackgroundColor(getResources().getColor(R.color.colorGrand));
        return display;
    }
    private TextView createDisplayHistory() {
        // Get the WindowManager instance
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        // Create a Point object to store the size
        Point screenSize = new Point();

        // Get the screen size
        display.getSize(screenSize);

        // Get the screen height
        int screenHeight = screenSize.y;

        // 8% of the getSize height. For example, 2000 px gives 160.
        displayHistoryHeight = (screenHeight * 8) / 100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHistoryHeight);
        params.setMargins(0, 0, 0, 0);


        TextView displayHistory = new TextView(getContext());
        displayHistory.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        displayHistory.setText("");
        displayHistory.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        displayHistory.setTextSize(15);
        displayHistory.setTextColor(getResources().getColor(R.color.skin6_secondary_text));
        displayHistory.setLayoutParams(params);
        displayHistory.setPadding(2, 5, 5, 5);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x819FF7, 0xCEE3F6});
        gradientDrawable.setCornerRadius(0f);
        displayHistory.setBackgroundColor(getResources().getColor(R.color.colorGrand));
        return displayHistory;
    }

    /**
     * Walks down ContextWrapper base contexts until an Activity is found. It returns null when the
     * chain ends without one.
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
     * The banner width is the screen width converted to dp. For example, 1080 px at density 2.75
     * gives 392. The SDK then picks an anchored adaptive height for the current orientation.
     */
    private AdSize getAdSize() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * The network is rechecked here, since the caller's check may be stale. The SDK is started,
     * then the banner is created and added, and only then is consent requested. The actual ad
     * request is sent later from a consent callback.
     */
    private void loadAd() {
        if (!isNetworkAvailable(getContext())) return;

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getContext(), ClassicCalculatorView::onAdsInitialized);

        // Create an AdView
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Add the AdView to the container view of your main layout
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // With a WRAP_CONTENT height, the banner sits after the button rows, whose heights already
        // left room for it.
        addView(adView, params);

        // Get activity from context
        Activity activity = findActivity(getContext());
        // The banner has already been added at this point, so on this path it stays in the layout
        // with no request sent.
        if (activity == null) {
            Log.e("AdBannerView", "Cannot get Activity from context. Ads not loaded.");
            return;
        }

        // UMP consent params
        ConsentRequestParameters params2 = new ConsentRequestParameters.Builder().build();

        // Use UserMessagingPlatform
        consentInformation = UserMessagingPlatform.getConsentInformation(getContext());
        requestConsent(activity, params2);
    }

    /**
     * Ad loading does not wait for this callback. The request is driven only by the consent path.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once the SDK is initialized
    }

    /**
     * Runs after a successful consent info update. It reads the status from the same
     * ConsentInformation that requestConsent used.
     */
    private void onConsentReady() {
        // The npa extras are added only when getConsentStatus() returns 2. Any other value sends a request
        // without them.
        boolean isEeaRegion = (consentInformation.getConsentStatus() == 2);
        requestAdWithConsent(isEeaRegion);
    }

    /**
     * formError may be null. A request is still sent, with the npa extras.
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " + (formError != null ? formError.getMessage() : "unknown"));
        // Fallback: load non-personalized ads if consent fails
        requestAdWithConsent(true);
    }

    /**
     * Builds one AdRequest. When the flag is true, it attaches an AdMob network-extras bundle with
     * npa set to "1".
     */
    private void requestAdWithConsent(boolean isEeaRegion) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        if (isEeaRegion) {
            // Region European → consent is required → NPA
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.d("AdBannerView", "EEA detected → loading non-personalized ads");
        } else {
            // Outside EEA → personalized ads allowed
            Log.d("AdBannerView", "Outside EEA → loading personalized ads");
        }
        AdRequest adRequest = adRequestBuilder.build();
        // adView is set in loadAd before consent is requested, so this null branch only logs.
        if (adView != null) {
            adView.loadAd(adRequest);
        } else {
            Log.e("AdBannerView", "AdView is null, cannot load ad.");
        }
    }

    /**
     * The update is asynchronous. Exactly one of the two callbacks is given the result, and either
     * one leads to requestAdWithConsent.
     */
    private void requestConsent(Activity activity, ConsentRequestParameters params) {
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                this::onConsentReady,
                this::onConsentFailed
        );
    }



    /**
     * Returns false when there is no active network or when the active network is not connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
