/*
 * Represents a function reference when full reflection is not used. It keeps the arity and passes
 * owner, owner type, name, signature and a bound flag to CallableReference. compute returns the
 * reference itself, so toString falls back to plain "function name" or "constructor" text, and
 * equality compares name, signature, flags, arity, receiver and owner.
 */
package internal;

import kotlin.jvm.internal.FunctionBase;

import reflect.KCallable;

import kotlin.Function;

public abstract class FunctionReference extends CallableReference implements FunctionBase, KCallable, Function {
    public final int arity;
    public final int flags;

    @Override
    public final KCallable compute() {
        return this;
    }

    public FunctionReference(int arity, Object owner, Class ownerType, String name, String signature, int function) {
        // Bit 0 of function becomes the boolean passed up; for example 3 gives true and 2 gives
        // false. flags is 0 from both constructors.
        super(owner, ownerType, name, signature, (function & 1) == 1);
        this.arity = arity;
        this.flags = 0;
    }

    public FunctionReference(int arity, Class container, String name, String signature, int function) {
        // References without a receiver use the shared Receivers.NO_RECEIVER marker, so two such
        // references can still compare equal.
        this(arity, Receivers.NO_RECEIVER, container, name, signature, function);
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FunctionReference) {
            FunctionReference that = (FunctionReference) obj;
            // References with the same name and signature but bound to different receiver objects
            // are unequal.
            return this.name.equals(that.name) && this.signature.equals(that.signature) && this.flags == that.flags && this.arity == that.arity && this.receiver.equals(that.receiver) && getOwner().equals(that.getOwner());
        }
        if (obj instanceof FunctionReference) {
            KCallable reflected = this.reflected;
            if (reflected == null) {
                compute();
                this.reflected = this;
                reflected = this;
            }
            return obj.equals(reflected);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        getOwner();
        // Only owner, name and signature feed the hash, so references that differ only in arity or
        // receiver share a hash, which equals still tells apart.
        return ((getOwner().hashCode() * 31) + this.name.hashCode()) * 31 + this.signature.hashCode();
    }

    @Override
    public final String toString() {
        // The reflected value is cached on first use; because compute returns this, the plain text
        // below is what gets produced.
        KCallable reflected = this.reflected;
        if (reflected == null) {
            compute();
            this.reflected = this;
            reflected = this;
        }
        if (reflected != this) {
            return reflected.toString();
        }
        // "<init>" is the JVM name of a constructor.
        if ("<init>".equals(this.name)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return "function " + this.name + " (Kotlin reflection is not available)";
    }
}
