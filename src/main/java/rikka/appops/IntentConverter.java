/*
 * Result contract that casts its input to Intent and launches with it, then wraps the returned
 * intent and result code in ActivityResultData.
 */
package rikka.appops;

import android.content.Intent;

public final class IntentConverter extends ResultContract<Intent, ActivityResultData> {
    public IntentConverter() {
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        return new ActivityResultData(intent, resultCode);
    }

    @Override
    public final Intent createIntent(Object input) {
        return (Intent)input;
    }
}
