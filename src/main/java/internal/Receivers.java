/* The receiver marker of references that are bound to no object. */
package internal;

public final class Receivers {
    public static final Object NO_RECEIVER = new Object();
}
