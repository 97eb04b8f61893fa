package rikka.appops;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.UserHandle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Helpers shared by many files: equality, view lookup, theme values, users and packages, and a few
 * shared values. Some of the files extend it to share nothing but the type.
 */
public class ViewUtils {

    /** Objects handed from one component to another by key (e.g. "backup", "restore"). */
    private static final Map<String, Object> sharedObjects = new HashMap<>();

    /** The app-op service of the working mode (MonitorService and OsSupport choose it). */
    public static AppOpsService appOpsService;

    /** The marker a suspending call returns when it has not finished yet. */
    public static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    // Color appearance constants: the D65 white point and the sRGB/XYZ/CAM16 matrices.
    public static final float[] whitePoint = {95.047f, 100.0f, 108.883f};
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}};
    public static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] CAM16RGB_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}};
    public static final float[][] adaptationMatrix = XYZ_TO_CAM16RGB;

    // Equality under the names the callers use; null equals only null.

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean hasFlag(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSameFunction(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean textEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean applyValue(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isPackageMatch(String a, String b) {
        return Objects.equals(a, b);
    }

    /** Whether the array holds the value; a null array holds nothing. */
    public static boolean contains(Object[] array, Object value) {
        return array != null && Arrays.asList(array).contains(value);
    }

    // View lookup under the names the callers use.

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static <T extends View> T findViewById(View root, int id) {
        return findView(root, id);
    }

    public static <T extends View> T findChildView(View root, int id) {
        return findView(root, id);
    }

    public static <T extends View> T findOptionalView(View root, int id) {
        return findView(root, id);
    }

    /** As findView, but a missing view is an error naming the id. */
    public static <T extends View> T findRequiredView(View root, int id) {
        T view = findView(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    /** The view with the id among the children of root (and their descendants), not root itself. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        return null;
    }

    // Theme values.

    /** The theme's action bar height (actionBarSize) in pixels. */
    public static float getActionBarHeight(Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true);
        return value.getDimension(theme.getResources().getDisplayMetrics());
    }

    public static float getActionBarSize(Resources.Theme theme) {
        return getActionBarHeight(theme);
    }

    /** Refresh indicators start just below the action bar. */
    public static float getProgressOffset(Resources.Theme theme) {
        return getActionBarHeight(theme);
    }

    /** The Android version name for an API level, e.g. "12" for 31; the level itself when unknown. */
    public static String androidVersionName(int api) {
        switch (api) {
            case 21: return "5.0";
            case 22: return "5.1";
            case 23: return "6.0";
            case 24: return "7.0";
            case 25: return "7.1";
            case 26: return "8.0";
            case 27: return "8.1";
            case 28: return "9";
            case 29: return "10";
            case 30: return "11";
            case 31: return "12";
            case 32: return "12L";
            case 33: return "13";
            case 34: return "14";
            case 35: return "15";
            default: return String.valueOf(api);
        }
    }

    /** The text with leading and trailing whitespace removed. */
    public static String trimText(CharSequence text) {
        return text.toString().trim();
    }

    // Bounds checks of the list and buffer copies.

    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    public static void checkRange(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    // Coroutines.

    /** Rethrows the failure that a resumed coroutine step carries. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Starts the block in the scope; a null context means the scope's own. */
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return BuildersKt.launch(scope, context != null ? context : EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, block);
    }

    // Users and packages.

    public static Map<String, Object> getSharedObjects() {
        return sharedObjects;
    }

    public static PackageInfo getPackageInfoAsUser(int flags, int userId, String packageName) {
        return getPackageInfo(flags, userId, packageName);
    }

    /**
     * The context in whose storage the settings live (device-protected storage, readable before
     * the user unlocks). Opening it may touch the disk, so callers run it off the main thread.
     */
    public static Context resolveAppContext(Context context) {
        return context.getApplicationContext().createDeviceProtectedStorageContext();
    }

    /** Starts the app's first launcher activity as the given user; nothing when it has none. */
    public static void launchApp(LauncherApps launcherApps, String packageName, UserHandle user) {
        List<LauncherActivityInfo> activities = launcherApps.getActivityList(packageName, user);
        if (!activities.isEmpty()) {
            launcherApps.startMainActivity(activities.get(0).getComponentName(), user, null, null);
        }
    }

    /** The colour a theme attribute resolves to. */
    public static int resolveColor(int attr, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? theme.getResources().getColor(value.resourceId, theme) : value.data;
    }

    /**
     * One user's installed packages, read through the privileged service. With ignoreErrors a
     * failed call gives an empty list; otherwise its exception goes to the caller.
     */
    public static List<PackageInfo> getInstalledPackages(int flags, int userId, boolean ignoreErrors) {
        try {
            return AppOpsServiceHolder.PACKAGE_MANAGER.get().getInstalledPackages(flags, userId).getList();
        } catch (Exception e) {
            if (ignoreErrors) {
                return Collections.emptyList();
            }
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** A package of one user, read through the privileged service; null when it is not installed. */
    public static PackageInfo getPackageInfo(int flags, int userId, String packageName) {
        try {
            return AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackageInfo(packageName, flags, userId);
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** The device's users, read through the privileged service. */
    public static List<OpEntry> getUsers() {
        try {
            return OpEntry.fromUsers(UserHelper.getUsers());
        } catch (android.os.RemoteException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /** The modes that every one of the (op, current mode) pairs can be set to, for an app of this target SDK and permissions. */
    public static List<Integer> getAllowedModes(List<Pair2<Integer, Integer>> ops, int targetSdk, String[] permissions) {
        List<Integer> modes = null;
        for (Pair2<Integer, Integer> op : ops) {
            List<Integer> opModes = appOpsService.getAllowedModes(op.first, op.second, targetSdk, permissions);
            if (modes == null) {
                modes = new java.util.ArrayList<>(opModes);
            } else {
                modes.retainAll(opModes);
            }
        }
        return modes != null ? modes : Collections.emptyList();
    }
}
