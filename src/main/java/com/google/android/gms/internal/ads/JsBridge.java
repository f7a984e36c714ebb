/*
 * Lets page JavaScript call notify, which passes each message string unchanged to the
 * constructor's handler.
 */
package com.google.android.gms.internal.ads;

import android.webkit.JavascriptInterface;

final class JsBridge {
  private final NotifyHandler handler;

  JsBridge(NotifyHandler handler) {
    this.handler = handler;
  }

  @JavascriptInterface
  public final void notify(String message) {
    handler.handleMessage(message);
  }
}
