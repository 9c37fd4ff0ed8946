/*
 * Passes a caller-built Intent straight through as the launch intent, and wraps the returned code
 * and data in an ActivityResult without reading them.
 */
package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public final class SimpleIntentContract extends ActivityResultContract {
    @Override
    public final Intent createIntent(Context context, Object input) {
        return (Intent) input;
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        return new androidx.activity.result.ActivityResult(resultCode, intent);
    }
}
