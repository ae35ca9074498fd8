/* Stand-in for the Flutter engine's method-call result (not served): how a handler answers Dart. */
package plugin;

public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
