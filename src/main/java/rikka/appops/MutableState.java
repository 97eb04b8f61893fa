package rikka.appops;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

/**
 * What a restore takes from a backup (restoreBackup). limit: 1 skips templates, 3 replaces the
 * stored templates, 2 appends them. ids: indexes of the backup's templates left out. lookup: backup
 * user id to the user id on this device. pairs: (backup user id, package name) left out.
 */
public final class MutableState {
    public final Set<Pair<Integer, String>> pairs;

    public final Set<Integer> ids;

    public final Map<Integer, Integer> lookup;

    public int limit;

    public MutableState() {
        // lookup starts with one entry that maps the current user id to itself.
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
        map.put(UserNameFormatter.currentUserId(), UserNameFormatter.currentUserId());

        this.lookup = map;

        this.limit = 2;

        // pairs and ids start empty, keep insertion order and ignore duplicates.
        LinkedHashSet<Pair<Integer, String>> pairSet = new LinkedHashSet<>();

        this.pairs = pairSet;

        LinkedHashSet<Integer> idSet = new LinkedHashSet<>();

        this.ids = idSet;
    }

}
