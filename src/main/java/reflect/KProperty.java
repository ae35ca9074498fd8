/* A property of Kotlin reflection; its members are not used here. */
package reflect;

public interface KProperty extends KCallable {
}
