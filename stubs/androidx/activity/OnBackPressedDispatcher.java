// Stand-in for AndroidX Activity's OnBackPressedDispatcher: enabled callbacks run last-added first;
// with none enabled, the fallback (the activity's own Back) runs.
package androidx.activity;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Deque;

public class OnBackPressedDispatcher {
    private final Deque<OnBackPressedCallback> callbacks = new ArrayDeque<>();
    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void addCallback(Activity owner, OnBackPressedCallback callback) {
        callbacks.push(callback);
    }

    public void onBackPressed() {
        for (OnBackPressedCallback callback : callbacks) {
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
