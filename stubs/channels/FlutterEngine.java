/*
 * Stand-in for the Flutter engine (not served; its Dart screens are not rebuilt): keeps the call
 * handlers by channel name, delivers Dart's calls to them, and hands the app's calls to Dart.
 */
package channels;

import app.channels.MethodCall;
import java.util.HashMap;
import java.util.Map;
import messaging.CallHandler;
import plugin.MethodResult;

public final class FlutterEngine {
    /** Receives what the app sends to Dart; null drops it. */
    public interface DartSide {
        void receive(String channel, MethodCall call, MethodResult callback);
    }

    public final Map<String, CallHandler> handlers = new HashMap<>();
    public DartSide dart;

    /** A call from Dart: answered not implemented when no handler is registered on channel. */
    public void dispatch(String channel, MethodCall call, MethodResult result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    public void sendToDart(String channel, MethodCall call, MethodResult callback) {
        if (dart != null) {
            dart.receive(channel, call, callback);
        }
    }
}
