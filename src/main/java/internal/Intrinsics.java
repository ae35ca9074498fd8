/* Runtime check helpers of the references. */
package internal;

import java.util.Arrays;

public final class Intrinsics {
    /** Drops the frames of the checking class from the top of throwable's stack, and returns it. */
    public static <T extends Throwable> T sanitizeStackTrace(T throwable, String className) {
        StackTraceElement[] stack = throwable.getStackTrace();
        int first = 0;
        while (first < stack.length && stack[first].getClassName().equals(className)) {
            first++;
        }
        throwable.setStackTrace(Arrays.copyOfRange(stack, first, stack.length));
        return throwable;
    }
}
