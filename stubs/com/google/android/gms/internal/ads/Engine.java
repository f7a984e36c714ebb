// Stand-in for a Google Mobile Ads internal (play-services-ads is not served here): only what
// JsBridge, ReloadRequestHandler, ResultHandler and Wwwwwwwwwwwwwwwwwwwwwwwx use.
package com.google.android.gms.internal.ads;

/** Its state: 0 idle, 2 reloading. */
class Engine {
    final Object lock = new Object();
    int state;

    void startReload(Payload payload) {
        AdsLog.log("reload: " + payload);
    }
}
