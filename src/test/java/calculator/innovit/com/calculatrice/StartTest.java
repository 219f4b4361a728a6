/*
 * Robolectric tests of the app's first screen as the package's launch intent opens it. One test
 * sizes the screen, checks that skin 2 starts at "0" with the ad banner below the keypad, and
 * saves a drawing of the window. Others check the ad log message for all eight skins, the missing
 * banner without a network, and the data binding mapper list.
 */
package calculator.innovit.com.calculatrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start as the launcher makes it. startsOnSkinTwo is also the README's start command: it saves
 * a picture of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, or null so that no network is active.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so whichever activity the manifest marks as the launcher
        // is started.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ViewGroup skinView(Activity activity) {
        ViewGroup area = activity.findViewById(R.id.calculator_area);
        // Exactly one child, the skin view, is expected in calculator_area.
        assertEquals(1, area.getChildCount());
        return (ViewGroup) area.getChildAt(0);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void startsOnSkinTwoWithTheBannerUnderTheKeypad() throws Exception {
        setConnected(true);
        Activity activity = launch();
        ViewGroup skin = skinView(activity);
        assertTrue(skin instanceof CalculatorView);
        assertEquals("0", ((CalculatorView) skin).display.getText().toString());
        // The banner is the last child of the skin view, with the keypad's LinearLayout just
        // before it.
        assertTrue(skin.getChildAt(skin.getChildCount() - 1) instanceof AdView);
        assertTrue(skin.getChildAt(skin.getChildCount() - 2) instanceof LinearLayout);

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size and is drawn with native graphics.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void withoutAConsentAnswerEachSkinAsksForNonPersonalizedAds() {
        setConnected(true);
        for (int skin = 1; skin <= 8; skin++) {
            // Cleared for each skin, so the last AdBannerView message belongs to the skin just
            // started.
            ShadowLog.clear();
            Skins.start(skin);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdBannerView");
            assertEquals("skin " + skin, "EEA detected \u2192 loading non-personalized ads", logs.get(logs.size() - 1).msg);
        }
    }

    @Test
    public void noBannerWithoutNetwork() throws Exception {
        setConnected(false);
        ViewGroup skin = skinView(launch());
        for (int i = 0; i < skin.getChildCount(); i++) {
            assertFalse(skin.getChildAt(i) instanceof AdView);
        }
    }

    @Test
    public void dataBinderMapperHandsExactlyTheBaseAdaptersMapper() {
        // The generated mapper must list exactly one dependency, the base adapters' mapper.
        List<?> mappers = new DataBinderMapperImpl().collectDependencies();
        assertEquals(1, mappers.size());
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, mappers.get(0).getClass());
    }
}
