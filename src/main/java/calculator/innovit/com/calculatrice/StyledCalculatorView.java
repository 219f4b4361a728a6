/*
 * Builds a full-screen calculator screen using a custom font: a dark result line, a history line,
 * five rows of styled buttons and, when a network is up, an ad banner. The constructor loads the
 * font and creates the CalculatorController before buildLayout, because buildLayout applies that
 * font and registers that controller on every button. The two text creators store pixel heights in
 * fields that the row-height formula then subtracts from the screen height. The banner follows
 * loadAd, then a consent update, then a callback, then requestAdWithConsent.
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

public class StyledCalculatorView extends LinearLayout implements CalculatorBinding {

    /**
     * Main result line. It gets the custom typeface in buildLayout, replacing the sans-serif set
     * in createDisplay.
     */
    TextView display;
    Resources appResources;
    /**
     * History line. It starts empty and also receives the custom typeface after creation.
     */
    TextView displayHistory;
    /**
     * A single controller is shared as the click listener of every button. It is created with this
     * view as its binding.
     */
    CalculatorController keyListener;



    /**
     * A 5x4 label grid. The label text doubles as each button's tag, the number of rows sets each
     * row's height, and the "" entry still yields a button.
     */
    static final String[][] buttonLabels = {
            {"AC", "%", "+/-", "÷"},
            {"7", "8", "9", "x"},
            {"4", "5", "6", "-"},
            {"1", "2", "3", "+"},
            {"0", ".", "", "="}
    };

    /**
     * Pixel heights filled in by createDisplay and createDisplayHistory. They are read when
     * buildLayout computes usableHeight, so they are 0 if read earlier.
     */
    int displayHeight, displayHistoryHeight;
    View viewWhereClickHappen;
    /**
     * Font loaded once in the constructor and applied to both text lines and every button.
     */
    Typeface typeface;
    @Override
    public Context getcontext() {
        return super.getContext();
    }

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
     * Casts v to TextView, so any other View type throws ClassCastException. The text is pushed
     * into the controller's displayText and the display, keeping them equal.
     */
    public void setViewWhereClickHappen(View v) {
        viewWhereClickHappen = v;
        keyListener.displayText = ((TextView) v).getText().toString();
        display.setText(keyListener.displayText);
    }
    public StyledCalculatorView(Activity context) {
        super(context);

        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The whole screen's background color is the same resource that is used as the text color
        // of digit buttons.
        setBackgroundColor(getResources().getColor(R.color.skin5_text));
        
        // Must run before buildLayout, which passes typeface to setTypeface on the displays and
        // buttons.
        typeface = androidx.core.content.res.ResourcesCompat.getFont(getContext(), R.font.font_second);

        // Created before buildLayout so that setOnClickListener receives a non-null controller.
        keyListener = new CalculatorController(this);
        buildLayout();

    }


    // Start UMP
    private ConsentInformation consentInformation;

    // Your AdMob Banner View
    AdView adView;


    private void buildLayout() {

        // The typeface is set right after creation so the custom font replaces the sans-serif
        // chosen inside createDisplay. Reversing the two calls would leave the default font.
        display = createDisplay();
        display.setTypeface(typeface);

        displayHistory = createDisplayHistory();
        displayHistory.setTypeface(typeface);
        /**
         * ajout des deux textview
         */
        addView(display);
        addView(displayHistory);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        int totalHeight = 0;
        // API 30 and above reads the current window bounds. Older versions use the real display
        // size, which includes system bars.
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
        // actionBarHeight stays 0 when the theme has no actionBarSize attribute.
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        int navBarHeight = 0;
        // Looks up the platform navigation_bar_height dimen. If the identifier is 0, navBarHeight
        // stays 0.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int adHeight = 0;
        // Banner space is reserved only if a network is up now. The value from getAdSize().getHeight() is
        // taken as dp and converted to pixels.
        if (isNetworkAvailable(getContext())) {
            adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdSize().getHeight(), getResources().getDisplayMetrics());
        }

        // Example: real height 2340, getSize height 2200, action bar 147, nav bar 126, and network
        // up with a 50 dp banner at density 2.75 (137 px). displayHeight is 374 and
        // displayHistoryHeight is 176. usableHeight is 2340 - (374+176+126+147) - 137 = 1380, so
        // rows are 276 px each.
        int usableHeight = totalHeight - (displayHeight + displayHistoryHeight + navBarHeight + actionBarHeight) - adHeight ;

        int numRows = buttonLabels.length;
        // Integer division. Any remainder below numRows pixels is left unused.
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
            // Each row has a fixed height of buttonHeight and no margins, so the rows touch each
            // other and the screen edges.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
            linearLayoutParams.setMargins(0, 0, 0, 0);
            int nbColumns = buttonLabels[i].length;
            /**
             * remplissage de chaque ligne avec les buttons caracteristique dans la liste
             */
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            buttonParams.setMargins(0, 0, 0, 0);
            for (int col = 0; col < nbColumns; col++) {
                Button button = new Button(getContext());
                button.setText(buttonLabels[i][col]);
                /**
                 * affectation d'un tag pour tous les button car il faut les identifié dans le cas du onCick
                 */
                button.setTag(buttonLabels[i][col]);
                // This default size is overwritten in every branch below, which sets either 30 or
                // 34.
                button.setTextSize(30);
                button.setTypeface(typeface);
                /**
                 * la methode qui attend un click recoit le buton courant peut importe l'endroi ou se trouve le button ajouter dans la ligne
                 */
                button.setOnClickListener(keyListener);

                // The "AC" key uses the function background with blue text.
                if((i == 0) && (col == 0)){
                    button.setBackgroundResource(R.drawable.skin5_button_function);
                    button.setTextColor(getResources().getColor(R.color.colorBlue));
                    button.setTextSize(30);

                }
                else if((i == 0) && ((col == 1) || (col == 2))) {
                    button.setBackgroundResource(R.drawable.skin5_button_function);
                    button.setTextColor(getResources().getColor(R.color.colorBlue));
                    button.setTextSize(30);
                }

                else if((i == 0) && (col == 3))
                {
                    button.setBackgroundResource(R.drawable.skin5_button_operator);
                    button.setTextColor(Color.WHITE);
                    button.setTextSize(34);
                }
                else if((i == 1) && (col == 3))
                {
                    button.setAllCaps(false);
                    button.setBackgroundResource(R.drawable.skin5_button_operator);
                    button.setTextColor(Color.WHITE);
                    button.setTextSize(34);
                }
                else if(((i == 2) && (col == 3)) || ((i==3) && (col == 3))
                        || ((i==4) && (col == 3)))
                {
                    button.setBackgroundResource(R.drawable.skin5_button_operator);
                    button.setTextColor(Color.WHITE);
                    button.setTextSize(34);
                }
                else if((i == 4) && (col == 2))
                {
                    button.setBackgroundResource(R.drawable.skin5_button_backspace);
                    button.setTextColor(Color.WHITE);
                    button.setTextSize(30);
                }
                else if((i == 4) && (col == 1))
                {
                    button.setBackgroundResource(R.drawable.skin5_button_digit);
                    button.setTextColor(getResources().getColor(R.color.skin5_text));
                    button.setTextSize(30);

                }
                else
                {
                    button.setBackgroundResource(R.drawable.skin5_button_digit);
                    button.setTextColor(getResources().getColor(R.color.skin5_text));
                    button.setTextSize(30);
                }
                linearLayout.addView(button, buttonParams);

            }
            // Each finished row is appended below the display, the history line and any earlier
            // rows.
            addView(linearLayout, linearLayoutParams);

        }

        // Initialize the Mobile Ads SDK

        if (isNetworkAvailable(getContext())) {
            loadAd();
        }

    }

    /**
     * Example: a getSize height of 2200 px gives displayHeight = 2200*17/100 = 374. getSize can be
     * smaller than the real size used in buildLayout.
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
        display.setTextColor(getResources().getColor(R.color.colorWhite));
        display.setTextSize(46);
        display.setLayoutParams(params);
        display.setPadding(2, 0, 2, 0);
        // Lets the user select and copy the result text.
        display.setTextIsSelectable(true);
        // Uniform autosizing fits the text to the fixed-height box between 12 and 100 sp in 2 sp
        // steps, taking precedence over the fixed size of 46.
        androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(display, 12, 100, 2, TypedValue.COMPLEX_UNIT_SP);


        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x819FF7, 0xCEE3F6});
        gradientDrawable.setCornerRadius(0f);
        display.setBackgroundColor(getResources().getColor(R.color.colorDarkBlue));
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

        // 8% of the getSize height. For example, 2200 px gives 176.
        displayHistoryHeight = (screenHeight * 8) / 100;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayHistoryHeight);
        params.setMargins(0, 0, 0, 0);


        // The text color is not set here, so the TextView keeps its default text color on the dark
        // blue background.
        TextView displayHistory = new TextView(getContext());
        displayHistory.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        displayHistory.setText("");
        displayHistory.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        displayHistory.setTextSize(15);
        displayHistory.setLayoutParams(params);
        displayHistory.setPadding(2, 5, 2, 5);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x819FF7, 0xCEE3F6});
        gradientDrawable.setCornerRadius(0f);
        displayHistory.setBackgroundColor(getResources().getColor(R.color.colorDarkBlue));
        return displayHistory;
    }

    
    /**
     * Recursively unwraps ContextWrapper base contexts until an Activity is reached. It returns
     * null if none is found.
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
     * The width in dp is the pixel width divided by density. For example, 1080 / 2.75 = 392. The
     * SDK then returns an anchored adaptive size for that width and the current orientation.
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
     * Rechecks the network and starts the SDK. It then creates and adds the banner before
     * resolving the Activity and consent. The request itself is sent from a consent callback.
     */
    private void loadAd() {
        if (!isNetworkAvailable(getContext())) return;

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getContext(), StyledCalculatorView::onAdsInitialized);

        // Create an AdView
        adView = new AdView(getContext());
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Add the AdView to the container view of your main layout
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The WRAP_CONTENT banner lands after the rows, in the space buildLayout subtracted as
        // adHeight.
        addView(adView, params);

        // Get activity from context
        Activity activity = findActivity(getContext());
        // The banner is already attached here, so this path leaves it in the layout without any
        // request.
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
     * The SDK initialization result is ignored. Requests proceed through the consent path alone.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {
        // Nothing to do once the SDK is initialized
    }

    /**
     * Reached after a successful consent info update. The status is read from the stored
     * ConsentInformation.
     */
    private void onConsentReady() {
        // The npa extras are added only when getConsentStatus() returns 2. Any other value sends a plain request.
        boolean isEeaRegion = (consentInformation.getConsentStatus() == 2);
        requestAdWithConsent(isEeaRegion);
    }

    /**
     * formError may be null. A request still goes out, with the npa extras.
     */
    private void onConsentFailed(FormError formError) {
        Log.e("UMP", "Consent info update failed: " + (formError != null ? formError.getMessage() : "unknown"));
        // Fallback: load non-personalized ads if consent fails
        requestAdWithConsent(true);
    }

    /**
     * Builds a single AdRequest. A true flag adds an AdMob extras bundle with npa set to "1", and
     * a false flag adds nothing.
     */
    private void requestAdWithConsent(boolean isEeaRegion) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        if (isEeaRegion) {
            // Europe region → consent required → NPA
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            Log.d("AdBannerView", "EEA detected → loading non-personalized ads");
        } else {
            // Outside EEA → personalized ads allowed
            Log.d("AdBannerView", "Outside EEA → loading personalized ads");
        }
        AdRequest adRequest = adRequestBuilder.build();
        // adView is normally set by loadAd before consent is requested, so the else branch only
        // logs.
        if (adView != null) {
            adView.loadAd(adRequest);
        } else {
            Log.e("AdBannerView", "AdView is null, cannot load ad.");
        }
    }
    /**
     * Starts an asynchronous update. Either onConsentReady or onConsentFailed is called, and both
     * end in requestAdWithConsent.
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
     * Returns true only when an active network exists and reports itself connected. It returns
     * false when there is no active network.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


}
