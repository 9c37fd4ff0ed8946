package app.contract;

import android.content.Intent;

import androidx.activity.result.c_2;

public final class SimpleIntentContract extends c_2 {
    @Override
    public final Object j(Intent intent, int resultCode) {
        // Passes the intent and code through unchanged, even for a non-OK result or a null intent.
        return new androidx.activity.result.a_2(intent, resultCode);
    }
}
