/*
 * Handles a JS engine's reload request while holding the engine lock: it starts a reload with the
 * stored payload only when state is 0, then replies through the bridge.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

final class ReloadRequestHandler implements MessageListener {
  private final Engine engine;

  private final Payload payload;

  private final MessageBridge bridge;

  private final Session session;

  ReloadRequestHandler(
      Engine engine,
      Payload payload,
      MessageBridge bridge,
      Session session) {
    this.engine = engine;
    this.payload = payload;
    this.bridge = bridge;
    this.session = session;
  }

  @Override
  public final void onReloadRequest(Object unsafeObj, Map map) {
    JsEngine requestingEngine = (JsEngine) unsafeObj;
    synchronized (engine.lock) {
      AdsLog.log("JS Engine is requesting an update");

      if (engine.state == 0) {
        AdsLog.log("Starting reload.");

        // State is set to 2 first, so later requests skip startReload because they check for 0.
        engine.state = 2;
        engine.startReload(payload);
      }

      // Runs on every request, whether or not a reload began.
      bridge.sendMessage(
          "/requestReload", (MessageListener) session.getRequest());
    }
  }
}
