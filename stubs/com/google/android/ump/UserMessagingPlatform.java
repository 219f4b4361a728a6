// Stand-in for the User Messaging Platform (no consent service is reached here): every consent
// update fails at once, so the status stays unknown (0).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public int getConsentStatus() {
                return 0;
            }

            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                onFailure.onConsentInfoUpdateFailure(new FormError("No consent service in this build"));
            }
        };
    }
}
