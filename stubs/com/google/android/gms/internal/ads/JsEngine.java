// Stand-in for a Google Mobile Ads internal (play-services-ads is not served here): only what
// JsBridge, ReloadRequestHandler, ResultHandler and Wwwwwwwwwwwwwwwwwwwwwwwx use.
package com.google.android.gms.internal.ads;

interface JsEngine {
}
