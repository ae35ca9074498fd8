/*
 * Run on the UI thread after a failed document transfer: answers the request with document_failed
 * when it is still the picker's pending one.
 */
package tasks;

import app.speech.FilePicker;
import app.speech.PickRequest;

import kotlin.jvm.internal.Intrinsics;

public final class FailureDelivery implements Runnable {
    public final FilePicker picker;
    public final PickRequest request;

    public FailureDelivery(int kind, FilePicker picker, PickRequest request) {
        this.picker = picker;
        this.request = request;
    }

    @Override
    public final void run() {
        if (Intrinsics.areEqual(picker.pickRequest, request)) {
            picker.pickRequest = null;
            request.result.error("document_failed", "No se pudo leer o guardar el documento.", null);
        }
    }
}
