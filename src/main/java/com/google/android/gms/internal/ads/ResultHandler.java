/*
 * Casts the target to MessageBridge and sends Handlers.result under "/result".
 */
package com.google.android.gms.internal.ads;

final class ResultHandler implements ObjectCallback {

  @Override
  public final void handle(Object target) {
    ((MessageBridge) target)
        .sendMessage(
            "/result", Handlers.result);
  }
}
