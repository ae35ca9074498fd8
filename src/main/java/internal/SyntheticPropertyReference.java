/*
 * Property reference whose reflective use needs a full reflection implementation. ensureReflected
 * rejects synthetic Java properties with UnsupportedOperationException. It raises
 * KotlinReflectionNotFoundError when the reflected object is this reference itself, and otherwise
 * delegates to the reflected object.
 */
package internal;

import reflect.KCallable;
import reflect.KProperty;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.KotlinReflectionNotFoundError;

public final class SyntheticPropertyReference extends PropertyReference implements KProperty, Function1 {
    @Override
    public final KCallable compute() {
        return this;
    }

    public final void ensureReflected() {
        if (this.synthetic) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        KCallable compute = getReflected();
        // Getting this reference back means no separate reflected object was produced.
        if (compute == this) {
            throw new KotlinReflectionNotFoundError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticPropertyReference) ((KProperty) compute)).ensureReflected();
    }

    @Override
    public final Object invoke(Object p1) {
        ensureReflected();
        throw null;
    }

    public SyntheticPropertyReference(Object receiver, Class owner, String name, String signature) {
        super(receiver, owner, name, signature);
    }
}
