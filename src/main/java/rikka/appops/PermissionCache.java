package rikka.appops;

import java.util.LinkedHashMap;

/** Whether a permission is dangerous (a runtime permission), by name, once looked up. */
public final class PermissionCache {

    public static final LinkedHashMap<String, Boolean> DANGEROUS = new LinkedHashMap<>();
}
