/*
 * Runnable that answers a MethodResult with a boxed boolean, so background work can post its
 * verdict to the UI thread.
 */
package app.speech;

import plugin.MethodResult;

public final class ResultDelivery implements Runnable {
    public final MethodResult result;
    public final boolean ok;

    public ResultDelivery(MethodResult methodResult, boolean ok) {
        this.result = methodResult;
        this.ok = ok;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.result.success(Boolean.valueOf(this.ok));
    }
}
