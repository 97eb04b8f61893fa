package rikka.appops;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class MutableState {
    public final Set<Pair2<Integer, String>> pairs;

    public final Set<Integer> ids;

    public final Map<Integer, Integer> lookup;

    public int limit;

    public MutableState() {
        Pair2[] entries = new Pair2[1];
        // lookup starts with one entry that maps the current user id to itself.
        Integer first = UserNameFormatter.currentUserId();
        Integer second = UserNameFormatter.currentUserId();
        entries[0] = new Pair2<>(first, second);

        // Sized by CollectionSizes.capacityFor for that single starting entry.
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>(CollectionSizes.capacityFor(1));
        MapUtils.putAll(map, entries);

        this.lookup = map;

        this.limit = 2;

        // pairs and ids start empty, keep insertion order and ignore duplicates.
        LinkedHashSet<Pair2<Integer, String>> pairSet = new LinkedHashSet<>();

        this.pairs = pairSet;

        LinkedHashSet<Integer> idSet = new LinkedHashSet<>();

        this.ids = idSet;
    }

}
