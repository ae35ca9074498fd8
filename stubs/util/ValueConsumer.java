/* Stand-in for AndroidX's Consumer (not served). */
package util;

public interface ValueConsumer {
    void accept(Object value);
}
