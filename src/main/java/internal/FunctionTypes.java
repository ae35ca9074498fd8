/*
 * Checks at run time that an object is a function of a given arity and throws a ClassCastException
 * naming the expected FunctionN type when it is not.
 */
package internal;

import kotlin.jvm.internal.FunctionBase;



import kotlin.Function;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public abstract class FunctionTypes {
    public static boolean hasArity(int arity, Object f) {
        // A FunctionBase reports its own arity; otherwise Function0 to Function3 give 0 to 3 and
        // anything else gives -1, which matches no arity asked for.
        return (f instanceof Function) && (f instanceof FunctionBase ? ((FunctionBase) f).getArity()
                : f instanceof Function0 ? 0
                : f instanceof Function1 ? 1 : f instanceof Function2 ? 2 : f instanceof Function3 ? 3 : -1) == arity;
    }

    public static void checkArity(int arity, Object value) {
        // Null passes, just as a cast of null would.
        if (value == null || hasArity(arity, value)) {
            return;
        }
        String functionType = "kotlin.jvm.functions.Function" + arity;
        String valueClassName = value.getClass().getName();
        ClassCastException cce = new ClassCastException(valueClassName + " cannot be cast to " + functionType);
        Intrinsics.sanitizeStackTrace(cce, FunctionTypes.class.getName());
        throw cce;
    }
}
