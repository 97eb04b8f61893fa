package rikka.appops;

import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class MapLookupFunction extends Lambda implements UnaryFunction {
    public final Map<String, ItemInfo> map;

    public MapLookupFunction(Map<String, ItemInfo> map) {
        // Arity 1. The argument must be a ServiceEntry, otherwise the cast throws.
        super(1);
        this.map = map;
    }

    @Override
    public final Object invoke(Object o) {
        // Returns null for keys absent from the map.
        return this.map.get(((ServiceEntry) o).getKey());
    }
}
