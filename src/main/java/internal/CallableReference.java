/* A reference to a callable: its receiver, owner, name and signature, and the reflected object once computed. */
package internal;

import reflect.KCallable;

public abstract class CallableReference implements KCallable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public KCallable reflected;

    protected CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public abstract KCallable compute();

    /** The owner class, or null when none was given. */
    public Object getOwner() {
        return owner;
    }

    public KCallable getReflected() {
        if (reflected == null) {
            reflected = compute();
        }
        return reflected;
    }
}
