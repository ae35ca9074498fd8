/* Stand-in for the Flutter engine's method channel (not served): one named channel of an engine. */
package messaging;

import app.channels.MethodCall;
import channels.FlutterEngine;
import plugin.MethodResult;

public final class MethodChannel {
    public final FlutterEngine engine;
    public final String name;

    public MethodChannel(FlutterEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    /** Calls from Dart on this channel reach handler. */
    public void setMethodCallHandler(CallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /** Sends a call to the Dart side. */
    public void send(String method, Object arguments, MethodResult callback) {
        engine.sendToDart(name, new MethodCall(method, arguments), callback);
    }
}
