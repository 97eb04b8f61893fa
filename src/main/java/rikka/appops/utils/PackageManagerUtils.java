/*
 * Queries and changes package and component state. For per-user package queries, ShizukuCompat is
 * used when UserIdHelper mode is 3 and ShizukuCompat reports V2. Otherwise this process's
 * PackageManager is used, and that path only checks the current user. Component checks and
 * changes, and the framework signature check, always go through the local PackageManager.
 */
package rikka.appops.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rikka.appops.UserIdHelper;
import rikka.appops.support.ShizukuCompat;
import rikka.appops.support.UserHelper;

public class PackageManagerUtils {

	public static List<Integer> getInstalledUsers(Context context, String packageName) {
		// The fallback checks only the calling user, so it returns either an empty list or a list
		// holding just that user id.
		if (UserIdHelper.getMode() == 3 && ShizukuCompat.isV2()) {
			return ShizukuCompat.getInstalledUsers(packageName);
		} else {
			List<Integer> users = new ArrayList<>();
			if (isPackageInstalled(context, packageName, UserHelper.myUserId())) {
				users.add(UserHelper.myUserId());
			}
			return users;
		}
	}

	public static boolean isComponentEnabled(Context context, String packageName, String componentName) {
		PackageManager pm = context.getPackageManager();

		// An explicit DISABLED or ENABLED setting decides the answer directly; any other state,
		// such as DEFAULT, falls through to the manifest value read below.
		switch (pm.getComponentEnabledSetting(new ComponentName(packageName, componentName))) {
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
				return false;
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				return true;
		}

		try {
			// GET_DISABLED_COMPONENTS is needed so that components disabled in the manifest are
			// still listed and can report enabled as false.
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_SERVICES
					| PackageManager.GET_PROVIDERS
					| PackageManager.GET_RECEIVERS
					| PackageManager.GET_DISABLED_COMPONENTS);
			List<ComponentInfo> components = new ArrayList<>();
			if (pi.activities != null) {
				Collections.addAll(components, pi.activities);
			}
			if (pi.services != null) {
				Collections.addAll(components, pi.services);
			}
			if (pi.providers != null) {
				Collections.addAll(components, pi.providers);
			}
			if (pi.receivers != null) {
				Collections.addAll(components, pi.receivers);
			}

			// The name must equal ComponentInfo.name exactly; a name that matches no listed
			// component returns false.
			for (ComponentInfo component : components) {
				if (component.name.equals(componentName)) {
					return component.enabled;
				}
			}
			return false;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		// An unknown package also yields false.
		return false;
	}

	private static final String FRAMEWORK_PACKAGE = "android";

	@SuppressWarnings("all")
	public static boolean isFrameworkPackage(PackageManager pm, String packageName) {
		// True only when this app is not signed with the framework's key but the given package is.
		// If this app itself matches the framework signature, every package returns false.
		return pm.checkSignatures(FRAMEWORK_PACKAGE, "rikka.appops") != PackageManager.SIGNATURE_MATCH &&
				pm.checkSignatures(FRAMEWORK_PACKAGE, packageName) == PackageManager.SIGNATURE_MATCH;
	}

	public static boolean isPackageEnabled(Context context, String packageName, int userId) {
		if (UserIdHelper.getMode() == 3 && ShizukuCompat.isV2()) {
			return ShizukuCompat.isPackageEnabled(packageName, userId);
		} else {
			try {
				// Reports the ApplicationInfo enabled flag; a package that is not found counts as
				// not enabled.
				return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName, int userId) {
		if (UserIdHelper.getMode() == 3 && ShizukuCompat.isV2()) {
			return ShizukuCompat.isPackageInstalled(packageName, userId);
		} else {
			try {
				context.getPackageManager().getApplicationInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	public static void setComponentState(Context context, boolean enable, String packageName, String componentName) {
		ComponentName component = new ComponentName(packageName, componentName);
		PackageManager pm = context.getPackageManager();
		// Writes only when the wanted value differs from the current explicit setting. A component
		// in DEFAULT state therefore always gets an explicit setting, even if its manifest already
		// matches. DONT_KILL_APP keeps the target app's process running.
		int current = pm.getComponentEnabledSetting(component);
		int wanted = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		if (wanted != current) {
			pm.setComponentEnabledSetting(component, wanted, PackageManager.DONT_KILL_APP);
		}
	}
}
