/*
 * Makes the activity's helpers on first use, by kind: 0 its FilePicker, 1 its SpeechController.
 */
package app.speech;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class ProviderFactory implements Function0 {
    public final Activity activity;
    public final int kind;

    public ProviderFactory(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return kind == 0 ? new FilePicker(activity) : new SpeechController(activity);
    }
}
