// Stand-in for a Google Mobile Ads internal (play-services-ads is not served here): only what
// JsBridge, ReloadRequestHandler, ResultHandler and Wwwwwwwwwwwwwwwwwwwwwwwx use.
package com.google.android.gms.internal.ads;

final class Handlers {
    /** Hears the result of a request. */
    static final MessageListener result = (unsafeObj, map) -> AdsLog.log("result: " + map);
}
