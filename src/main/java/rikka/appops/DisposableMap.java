/*
 * Holds AppViewModel values in insertion order, and disposeAll disposes every one in that order
 * before emptying the map.
 */
package rikka.appops;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class DisposableMap {
    public final LinkedHashMap disposables = new LinkedHashMap<>();

    public final void disposeAll() {
        LinkedHashMap map = disposables;
        for (AppViewModel viewModel : (Collection<AppViewModel>) map.values()) {
            viewModel.dispose();
        }
        map.clear();
    }
}
