/*
 * Keeps a process-wide cache of the process names each package may run in, built from package
 * manager queries, and links packages that share a user id. getCachedPackage is the entry point:
 * it returns null for packages already marked as excluded, returns a cached entry, or looks the
 * package up across users and caches it together with the other packages on the same uid.
 * cachePackage builds each entry and records the install path and a status flag. The static
 * block's watcher on /data/app uses that path map to find which package a deleted directory
 * belonged to, then either drops its entry or caches it again.
 */
package rikka.appops;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class PackageInfoRepository {

    /**
     * Maps an install sourceDir to its package name. cachePackage fills it, and the deletion
     * watcher reads it by matching keys against a directory prefix.
     */
    public static final Map<String, String> packageByPath = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * True marks a package rejected by cachePackage (no application, no code, overlay, or no
     * components), so getCachedPackage returns null at once. False marks one that has an entry in
     * cachedPackages. A missing key means the package has not been examined, or cachePackage
     * stopped before setting a status.
     */
    public static final Map<String, Boolean> packageStatus = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Entries point at each other through extraPermissions when they share a non-empty
     * sharedUserId, so removing one entry must also unlink it from the others.
     */
    public static final Map<String, PackagePermissions> cachedPackages = Collections.synchronizedMap(new HashMap<String, PackagePermissions>());

    public static boolean enabled;

    private static FileObserver fileObserver;

    static {
        fileObserver = new FileObserver("/data/app", FileObserver.DELETE) {

            @Override
            public void onEvent(int event, String path) {
                // 0x40000000 is inotify's IN_ISDIR
                if ((event & 0x40000000) == 0 || path == null) {
                    return;
                }

                if ((event & FileObserver.DELETE) != 0) {
                    String.format("Path %s has been deleted", path);
                }

                // The trailing slash stops "pkg-1" from matching "pkg-10". For example, path
                // "pkg-1" gives the prefix /data/app/pkg-1/, which matches the sourceDir
                // /data/app/pkg-1/base.apk.
                String basePath = "/data/app/" + path + "/";
                String packageName = null;
                String cachedPath = null;
                // Only the first matching entry is taken, so one deletion clears one package.
                for (Map.Entry<String, String> entry : packageByPath.entrySet()) {
                    if (entry.getKey().startsWith(basePath)) {
                        cachedPath = entry.getKey();
                        packageName = entry.getValue();
                        break;
                    }
                }
                if (packageName == null) {
                    return;
                }

                Log.v("StaticPackageInfoRepository", String.format("Clear cache for package %s", packageName));
                packageByPath.remove(cachedPath);
                packageStatus.remove(packageName);

                // The package is looked up again, and the first user that still has it supplies
                // its info. A hit means it still exists under some user, so it is cached again
                // below, which records its current sourceDir.
                PackageInfo packageInfo = null;
                for (int userId : UserHelper.getUserIds()) {
                    packageInfo = PackageInfoLoader.getPackageInfo(userId, packageName, PackageManager.GET_PERMISSIONS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
                    if (packageInfo != null) {
                        break;
                    }
                }

                // The package is gone for every user, so its entry is dropped and it is removed
                // from the extraPermissions of every remaining package.
                if (packageInfo == null) {
                    PackagePermissions packagePermissions = cachedPackages.get(packageName);
                    cachedPackages.remove(packageName);

                    if (packagePermissions != null) {
                        for (Map.Entry<String, PackagePermissions> entry : cachedPackages.entrySet()) {
                            PackagePermissions otherPackagePermissions = entry.getValue();
                            otherPackagePermissions.extraPermissions.remove(packagePermissions);
                        }
                    }
                    return;
                }

                cachePackageSafely(packageInfo);
            }
        };
        try {
            // Watching starts once, when the class is first loaded.
            fileObserver.startWatching();
        } catch (Exception e) {
            // Where /data/app cannot be watched (a host without it), entries are not cleared.
            Log.w("StaticPackageInfoRepository", "Cannot watch /data/app", e);
        }
        enabled = false;
    }

    /**
     * Any Throwable from cachePackage is logged here instead of reaching the watcher thread or
     * getCachedPackage.
     */
    public static void cachePackageSafely(PackageInfo packageInfo) {
        try {
            cachePackage(packageInfo);
        } catch (Throwable e) {
            Log.w("StaticPackageInfoRepository", String.format("Cache for package %s failed", packageInfo.packageName), e);
        }
    }

    /**
     * Returns null for packages marked as excluded, unknown to every user, or not cached by
     * cachePackage. Otherwise it returns the cached entry, building it on the first request.
     */
    public static PackagePermissions getCachedPackage(String packageName) {

        if (Boolean.TRUE.equals(packageStatus.get(packageName))) {
            return null;
        }

        PackagePermissions packagePermissions = cachedPackages.get(packageName);
        if (packagePermissions != null) {
            return packagePermissions;
        }

        PackageInfo packageInfo = null;
        // Users are tried in the order UserHelper returns them, and the first one that knows the
        // package is used.
        for (int userId : UserHelper.getUserIds()) {
            packageInfo = PackageInfoLoader.getPackageInfo(userId, packageName, PackageManager.GET_PERMISSIONS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (packageInfo != null) {
                break;
            }
        }
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }

        cachePackageSafely(packageInfo);

        int uid = packageInfo.applicationInfo.uid;

        int originUserId = UserConstants.currentUserId;
        // Android packs the user id into the uid in blocks of 100000. For example, uid 1010123
        // gives user 10, so the peers on this uid are looked up in that user.
        int targetUserId = uid / 100000;
        List<String> packageNames;
        try {
            // If this query throws, the list holds only this package, which the loop skips, so no
            // peers are cached.
            packageNames = Arrays.asList(AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackagesForUid(uid));
        } catch (Throwable e) {
            packageNames = Collections.singletonList(packageName);
        }
        // Also cache the other packages sharing this uid
        for (String someName : packageNames) {
            if (Objects.equals(someName, packageInfo.packageName)) {
                continue;
            }
            PackageInfo somePackageInfo = PackageInfoLoader.getPackageInfo(targetUserId, someName, PackageManager.GET_PERMISSIONS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            if (somePackageInfo != null) {
                cachePackageSafely(somePackageInfo);
            }
        }


        // cachePackageSafely returns nothing, so the map is read again here. A missing entry means
        // cachePackage rejected the package or failed on it.
        packagePermissions = cachedPackages.get(packageName);
        if (packagePermissions != null) {
            return packagePermissions;
        }


        return null;
    }

    public static void cachePackage(PackageInfo packageInfo) {
        final String packageName = packageInfo.packageName;
        final PermissionSet<String> permissionSet = new PermissionSet<>();

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo == null) {
            Log.w("StaticPackageInfoRepository", String.format("Package %s does not have application", packageName));
            packageStatus.put(packageName, true);
            return;
        }

        // No status is recorded for this case, so a later getCachedPackage call queries the
        // package again.
        if (applicationInfo.sourceDir == null) {
            Log.w("StaticPackageInfoRepository", String.format("Package %s is uninstalled (keep data)?", packageName));
            return;
        }

        int uid = applicationInfo.uid;
        int userId = UserConstants.userIdOf(uid);

        // The path is recorded before the code and overlay checks, so the watcher can still clear
        // packages rejected after this point.
        packageByPath.put(applicationInfo.sourceDir, packageName);
        String.format("Cached path %s for package %s", applicationInfo.sourceDir, packageName);

        if ((applicationInfo.flags & ApplicationInfo.FLAG_HAS_CODE) == 0) {
            Log.w("StaticPackageInfoRepository", String.format("Package %s does not have code", packageName));
            packageStatus.put(packageName, true);
            return;
        }

        if (!TextUtils.isEmpty(packageInfo.overlayTarget)) {
            Log.w("StaticPackageInfoRepository", String.format("Package %s is an overlay package", packageName));
            packageStatus.put(packageName, true);
            return;
        }

        List<ComponentInfo> componentList = new ArrayList<>();

        // All component kinds, matching disabled, uninstalled and direct-boot aware/unaware ones
        PackageInfo fullPackageInfo = PackageInfoLoader.getPackageInfo(userId, packageName, 795151);
        if (fullPackageInfo == null) {
            // Fall back to querying each component kind separately
            long flags = 795136;
            try {
                fullPackageInfo = PackageInfoLoader.getPackageInfo(userId, packageName, flags);
                fullPackageInfo.activities = PackageInfoLoader.getPackageInfo(userId, packageName, flags | PackageManager.GET_ACTIVITIES).activities;
                fullPackageInfo.receivers = PackageInfoLoader.getPackageInfo(userId, packageName, flags | PackageManager.GET_RECEIVERS).receivers;
                fullPackageInfo.services = PackageInfoLoader.getPackageInfo(userId, packageName, flags | PackageManager.GET_SERVICES).services;
                fullPackageInfo.providers = PackageInfoLoader.getPackageInfo(userId, packageName, flags | PackageManager.GET_PROVIDERS).providers;
            } catch (NullPointerException ignored) {
            }
        }

        if (fullPackageInfo.activities != null) {
            Collections.addAll(componentList, fullPackageInfo.activities);
        }
        if (fullPackageInfo.receivers != null) {
            Collections.addAll(componentList, fullPackageInfo.receivers);
        }
        if (fullPackageInfo.services != null) {
            Collections.addAll(componentList, fullPackageInfo.services);
        }
        if (fullPackageInfo.providers != null) {
            Collections.addAll(componentList, fullPackageInfo.providers);
        }


        // A package with a backup agent is kept even when it has no components.
        if (componentList.isEmpty() && applicationInfo.backupAgentName == null) {
            Log.w("StaticPackageInfoRepository", String.format("Package %s does not have components", packageName));
            packageStatus.put(packageName, true);
            return;
        }

        // Every non-empty component process name is added, then the application's process name, or
        // the package name when that is empty, so at least one name is always added.
        for (ComponentInfo componentInfo : componentList) {
            if (!TextUtils.isEmpty(componentInfo.processName))
                permissionSet.add(componentInfo.processName);
        }
        if (!TextUtils.isEmpty(applicationInfo.processName))
            permissionSet.add(applicationInfo.processName);
        else
            permissionSet.add(packageName);

        // The status is set to false only after all rejections have passed.
        PackagePermissions packagePermissions = new PackagePermissions(packageInfo, permissionSet);
        packageStatus.put(packageName, false);
        cachedPackages.put(packageName, packagePermissions);

        String sharedUserId = packagePermissions.sharedUserId;

        for (Map.Entry<String, PackagePermissions> entry : cachedPackages.entrySet()) {
            String otherPackageName = entry.getKey();
            PackagePermissions otherPackagePermissions = entry.getValue();
            // A link needs equal sharedUserId values with at least one of them non-empty, which
            // together mean both hold the same non-empty id. A package is never linked to itself.
            if ((!TextUtils.isEmpty(otherPackagePermissions.sharedUserId) || !TextUtils.isEmpty(sharedUserId))
                    && Objects.equals(otherPackagePermissions.sharedUserId, sharedUserId)
                    && !Objects.equals(otherPackageName, packageName)) {
                // The non-short-circuit | runs both adds, so both directions of the link are
                // stored even when the first add reports no change. The log fires if either side
                // was new.
                if (packagePermissions.extraPermissions.add(otherPackagePermissions)
                        | otherPackagePermissions.extraPermissions.add(packagePermissions)) {
                    Log.v("StaticPackageInfoRepository", String.format("Package %s may run in the same process with package %s", packageName, otherPackageName));
                }
            }
        }

        String.format("Cached package %s: %s", packageName, packagePermissions);
    }
}
