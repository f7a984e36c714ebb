// Stand-in for a Google Mobile Ads internal (play-services-ads is not served here): only what
// JsBridge, ReloadRequestHandler, ResultHandler and Wwwwwwwwwwwwwwwwwwwwwwwx use.
package com.google.android.gms.internal.ads;

final class AdsLog {
    static void log(String message) {
        android.util.Log.d("Ads", message);
    }
}
