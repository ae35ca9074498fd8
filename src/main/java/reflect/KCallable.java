/* A callable of Kotlin reflection; its members are not used here. */
package reflect;

public interface KCallable {
}
