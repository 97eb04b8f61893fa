/*
 * Helpers that turn key–value pairs into maps. putAll copies an array of pairs into an existing
 * HashMap, so a later pair overwrites an earlier one with the same key. toMap picks the map by the
 * number of pairs: the shared empty map, an immutable singleton, or an insertion-ordered
 * LinkedHashMap.
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils extends Host {
	public static final void putAll(HashMap destination, Pair2[] pairs) {
		int length = pairs.length;
		for (int index = 0; index < length; ++index) {
			Pair2 pair = pairs[index];
			destination.put(pair.first, pair.second);
		}
	}

	public static final Map toMap(ArrayList pairs) {
		Map map;
		Map emptyMap = EmptyMaps.EMPTY;
		switch (pairs.size()) {
			case 0: {
				map = emptyMap;
				break;
			}
			case 1: {
				Pair2 pair = (Pair2) pairs.get(0);
				// Collections.singletonMap is immutable, as is the empty map, so callers must not
				// modify the result.
				map = Collections.singletonMap(pair.first, pair.second);
				break;
			}
			default: {
				// With duplicate keys, the last value wins but keeps the key's first position,
				// since LinkedHashMap does not reorder a key that is put again.
				map = new LinkedHashMap(Host.mapCapacity(pairs.size()));
				Iterator iterator = pairs.iterator();
				while (iterator.hasNext()) {
					Pair2 pair = (Pair2) iterator.next();
					map.put(pair.first, pair.second);
				}
			}
		}
		return map;
	}
}
