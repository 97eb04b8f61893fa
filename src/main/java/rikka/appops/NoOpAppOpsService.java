/*
 * Implements the app-ops service contract with no backing service: mode changes, resets and
 * watching do nothing, and most queries return empty lists, null, -1 or false, while mode
 * resolution goes to the shared remapper. getPackagesForOps does real work, listing the current
 * user's installed packages straight from PackageManager, optionally hiding platform-signed ones,
 * and dropping any package for which PackageChecks gives a skip reason.
 */
package rikka.appops;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class NoOpAppOpsService implements AppOpsService {
   @Override
   public final List<Integer> getAllowedModes(int op, int currentMode, int targetSdkVersion, String[] requestedPermissions) {
      // No mode choices are offered for any op.
      return EmptyLists.INSTANCE;
   }

   @Override
   public final int resolveOpMode(int mode, int op, int targetSdkVersion, String[] requestedPermissions) {
      // Mode resolution needs no service, so it goes straight to OpRemapper with the target SDK
      // and requested permissions.
      return AppOpsService.OpRemapper.remapOp(mode, op, targetSdkVersion, requestedPermissions);
   }

   @Override
   public final PackageOps getPackageOps(String packageName, int uid, int targetSdkVersion, String[] requestedPermissions) {
      // Callers get a valid object with the given name and uid but no entries, rather than null.
      return new PackageOps(packageName, uid, new ArrayList());
   }

   @Override
   public final void setMode(int op, int uid, String packageName, int mode) {
   }

   @Override
   public final String getDescription(Context context) {
      return "unspecified";
   }

   @Override
   public final void resetAllModes(int userId, String packageName) {
   }

   @Override
   public final void setOpModes(int uid, String packageName, ArrayList ops, int targetSdkVersion, String[] requestedPermissions) {
   }

   @Override
   public final void startWatching() {
   }

   @Override
   public final void stopWatching() {
   }

   @Override
   public final List getOpsForPackage(int uid, String packageName) {
      return new ArrayList<>();
   }

   @Override
   public final List getPackagesForOp(int op) {
      return new ArrayList<>();
   }

   @Override
   public final List<PackageInfo> getPackagesForOps(int flags, int userId, boolean filterPlatformSigned) {
      List<PackageInfo> installedPackages;
      // Only the current user's packages are listed; any other user id gets an empty list.
      if(userId == UserNameFormatter.currentUserId()) {
         PackageManager packageManager = AppContext.get().getPackageManager();
         if(userId == UserNameFormatter.currentUserId()) {
            // Flags of 0 need no extra package details, so the installed list is filtered
            // directly; other flags take the else path, which fetches each package again with
            // those flags.
            if(flags == 0) {
               installedPackages = packageManager.getInstalledPackages(0);
               // The loop walks a copy so that removing from installedPackages does not break
               // iteration.
               for (PackageInfo info : new ArrayList<>(installedPackages)) {
                  if(filterPlatformSigned) {
                     String packageName = info.packageName;
                     // Hide platform-signed packages unless this app is platform-signed itself
                     if(packageManager.checkSignatures("android", "rikka.appops") != 0
                           && packageManager.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH) {
                        // continue stops the skip check below from removing the same package a
                        // second time.
                        installedPackages.remove(info);
                        continue;
                     }
                  }

                  if(PackageChecks.getSkipReason(info) != null) {
                     installedPackages.remove(info);
                  }
               }
            } else {
               List<PackageInfo> list = new ArrayList<>();
               for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
                  if(filterPlatformSigned) {
                     String packageName = info.packageName;
                     if(packageManager.checkSignatures("android", "rikka.appops") != 0
                           && packageManager.checkSignatures("android", packageName) == PackageManager.SIGNATURE_MATCH) {
                        continue;
                     }
                  }

                  try {
                     // getInstalledApplications gives only ApplicationInfo, so each package is
                     // looked up again with the requested flags.
                     PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, flags);
                     if(PackageChecks.getSkipReason(packageInfo) != null) {
                        continue;
                     }

                     list.add(packageInfo);
                  } catch (PackageManager.NameNotFoundException e) {
                     // A package that disappears between listing and lookup is logged and left out
                     // instead of failing the whole call.
                     Log.wtf("PackageManagerUtils", "Package not found: " + info.packageName);
                  }
               }

               installedPackages = list;
            }
         } else {
            installedPackages = new ArrayList<>();
         }
      } else {
         installedPackages = new ArrayList<>();
      }

      return installedPackages;
   }

   @Override
   public final ArrayList getAllOps() {
      return UserNameUtils.toUserList(AppContext.get().getString(R.string.user_name_fallback));
   }

   @Override
   public final int getWorkingMode() {
      // -1: no working mode is served here.
      return -1;
   }

   @Override
   public final int getUid() {
      return -1;
   }

   @Override
   public final boolean isProfileOwner() {
      return false;
   }

   @Override
   public final boolean isWatchingOps() {
      return false;
   }

   @Override
   public final PackageInfo getPackageInfo(int userId, String packageName, long flags) {
      return null;
   }

   @Override
   public final String[] getPackagesForUid(int uid) {
      String[] packagesForUid = AppContext.get().getPackageManager().getPackagesForUid(uid);
      // PackageManager returns null when no package has this uid; an empty array lets callers loop
      // without a null check.
      return packagesForUid == null ? new String[0] : packagesForUid;
   }
}
