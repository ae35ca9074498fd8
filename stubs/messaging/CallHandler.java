/* Stand-in for the Flutter engine's method-call handler (not served). */
package messaging;

import app.channels.MethodCall;
import plugin.MethodResult;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
