/*
 * Tracks one spoken phrase: nativeId matches engine callbacks, requestId labels progress events,
 * and started keeps the started event to one.
 */
package app.speech;

import plugin.MethodResult;
import kotlin.jvm.internal.Intrinsics;

public final class Utterance {

    public final MethodResult callback;
    public final String nativeId;
    public final String requestId;

    public boolean started;

    public Utterance(String nativeId, String requestId, MethodResult methodResult) {
        Intrinsics.checkNotNullParameter(nativeId, "nativeId");

        this.nativeId = nativeId;

        this.requestId = requestId;

        this.callback = methodResult;
    }
}
