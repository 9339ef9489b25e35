// Stand-in for the Facebook SDK, which is not served here: Splash starts it, and this does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
