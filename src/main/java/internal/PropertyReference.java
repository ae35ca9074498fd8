/* A reference to a property; synthetic marks a Java getter seen as a property. */
package internal;

public abstract class PropertyReference extends CallableReference {
    public final boolean synthetic;

    protected PropertyReference(Object receiver, Class owner, String name, String signature) {
        super(receiver, owner, name, signature, false);
        this.synthetic = false;
    }
}
