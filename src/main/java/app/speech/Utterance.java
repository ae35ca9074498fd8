/*
 * Tracks one spoken phrase: nativeId matches engine callbacks, requestId labels progress events,
 * and started keeps the started event to one.
 */
package app.speech;

public final class Utterance {

    public final I0.k_2 callback;
    public final String nativeId;
    public final String requestId;

    public boolean started;

    public Utterance(String nativeId, String requestId, I0.k_2 methodResult) {
        c1.h_2.e(nativeId, "nativeId");

        this.nativeId = nativeId;

        this.requestId = requestId;

        this.callback = methodResult;
    }
}
