/* Stand-in for the Kotlin coroutines producer scope (not served). */
package flow;

public interface Producer {
}
