/* Where reflective objects would come from; with no reflection library, references stand for themselves. */
package internal;

public final class Reflection {
    public static final Reflection factory = new Reflection();
}
