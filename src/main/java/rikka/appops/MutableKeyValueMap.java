/*
 * Map type that also extends x70 and adds getBacking, returning an Object.
 */
package rikka.appops;

import java.util.Map;

public interface MutableKeyValueMap<K, V> extends Map<K, V>, x70 {
    Object getBacking();
}
