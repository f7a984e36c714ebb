/*
 * Robolectric tests for the ad bridge classes. They sit in this package so the anonymous Engine
 * can override the package-private startReload. A shared bridge lambda records every path and
 * listener it receives into seen.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsBridgeTest {
    private final List<Object> seen = new ArrayList<>();
    private final MessageBridge bridge = (path, listener) -> {
        seen.add(path);
        seen.add(listener);
    };

    @Test
    public void jsBridgeHandsTheMessageOn() {
        // JsBridge gets seen::add as its callback, so the message must arrive unchanged.
        new JsBridge(seen::add).notify("{\"event\":\"loaded\"}");
        assertEquals(List.of("{\"event\":\"loaded\"}"), seen);
    }

    @Test
    public void reloadStartsOnlyFromIdleAndAlwaysAsksTheBridge() {
        List<Payload> reloads = new ArrayList<>();
        Engine engine = new Engine() {
            @Override
            void startReload(Payload payload) {
                reloads.add(payload);
            }
        };
        Payload payload = new Payload();
        MessageListener request = (unsafeObj, map) -> { };
        ReloadRequestHandler handler = new ReloadRequestHandler(engine, payload, bridge, () -> request);
        JsEngine js = new JsEngine() { };

        // Sends two requests in a row. startReload runs once, engine.state ends at 2, and the
        // bridge receives "/requestReload" with the supplied listener both times.
        handler.onReloadRequest(js, new HashMap<>());
        handler.onReloadRequest(js, new HashMap<>());

        assertEquals(List.of(payload), reloads);
        assertEquals(2, engine.state);
        assertEquals(List.of("/requestReload", request, "/requestReload", request), seen);
    }

    @Test
    public void resultGoesToABridgeOnly() {
        new ResultHandler().handle(bridge);
        assertEquals("/result", seen.get(0));
        assertSame(Handlers.result, seen.get(1));
        try {
            // A plain string passed instead of a bridge fails the cast before anything reaches
            // seen.
            new ResultHandler().handle("no bridge");
            throw new AssertionError("expected ClassCastException");
        } catch (ClassCastException expected) {
            assertEquals(2, seen.size());
        }
    }
}
