/*
 * Keeps one PackageOpsLiveData per package name and uid pair for the process, created on first
 * request and returned thereafter.
 */
package rikka.appops;

import java.util.HashMap;
import java.util.Map;

public final class InstanceCache {
    public static final InstanceCache INSTANCE = new InstanceCache();

    public final HashMap<String, PackageOpsLiveData> cache = new HashMap<>();

    public final PackageOpsLiveData getOrCreate(int uid, String packageName) {
        // The key is the name followed by the uid digits, so "pkg" and 10123 give "pkg10123";
        // lookup and insert share one lock.
        String key = packageName + uid;
        synchronized (cache) {
            Map<String, PackageOpsLiveData> map = INSTANCE.cache;
            PackageOpsLiveData existing = map.get(key);
            if (existing == null) {
                existing = new PackageOpsLiveData(uid, packageName);
                map.put(key, existing);
            }
            return existing;
        }
    }
}
