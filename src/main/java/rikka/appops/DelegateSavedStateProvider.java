/*
 * Returns an empty Bundle whenever the saved-state registry asks for this provider's state, but
 * calls 嘟嘟噜 on the held activity first, so that call runs on every save.
 */
package rikka.appops;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

public final class DelegateSavedStateProvider implements SavedStateRegistry.SavedStateProvider
{
    public final androidx.appcompat.app.g activity;

    public DelegateSavedStateProvider(final androidx.appcompat.app.g activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        final Bundle bundle = new Bundle();
        activity.嘟嘟噜();
        return bundle;
    }
}
