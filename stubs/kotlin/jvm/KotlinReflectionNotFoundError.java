/* Stand-in for the Kotlin runtime's error (not in the served kotlin-stdlib): no reflection library is present. */
package kotlin.jvm;

public class KotlinReflectionNotFoundError extends Error {
    public KotlinReflectionNotFoundError(String message) {
        super(message);
    }
}
