/*
 * Holds static state for watching app-op use in three groups: location, camera and microphone.
 * Each group is an ActionInfo with display resources and its op codes. Op codes are resolved by
 * name when the class loads. They then feed a name map and the group list. The callback, service,
 * receiver and notification manager are lazy singletons shared by every caller. register debounces
 * a refresh on the main handler through refreshTask. unregister releases the receiver gate, stops
 * active-op watching and clears the registered flag.
 */
package rikka.appops;

import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UsageMonitor {
   /**
    * Each of these four holders is created on its first getValue() through its provider singleton,
    * and the result is then cached by the Lazy.
    */
   public static final Lazy notificationManager;
   public static final Lazy usageCallback;
   public static final Lazy serviceHolder;
   public static final Lazy receiverHolder;
   public static boolean enabled;
   /**
    * Only unregister shown here clears this flag; while it is false, unregister returns at once
    * without touching the gate or the callback.
    */
   public static boolean registered;
   public static List<? extends UsageObserver> observers;
   public static final int coarseLocationOp;
   public static final int fineLocationOp;
   public static final int gpsOp;
   public static final int monitorLocationOp;
   public static final int monitorHighPowerLocationOp;
   public static final int cameraOp;
   public static final int recordAudioOp;
   /**
    * Maps each resolved op code to the string resource of its display name; keys are whatever
    * AppOpsUtils.getOpCode returned for each name.
    */
   public static final HashMap<Integer, Integer> opNameResIds;
   /**
    * Fixed order: location, camera, microphone; each entry lists the op codes whose activity
    * counts toward that group.
    */
   public static final List<ActionInfo> usageGroups;
   public static final LinkedHashSet activePackages;
   public static final LinkedHashMap pendingStates;
   public static final Object lock;
   public static final MonitorTask refreshTask;


   /**
    * Value object for one package's use of one group under one user; equality and hashing cover
    * all four fields.
    */
   public static final class Action {
      public final int userId;
      public final ActionInfo info;
      public final Set<Integer> activated;
      public final String packageName;

      public Action(ActionInfo info, int userId, String packageName, Set<Integer> activated) {
         super();
         this.info = info;
         this.userId = userId;
         this.packageName = packageName;
         this.activated = activated;
      }

      @Override
      public final String toString() {
         return "Action(info=" + this.info + ", userId=" + this.userId + ", packageName=" 
               + this.packageName + ", activated=" + this.activated + ")";
      }

      @Override
      public final int hashCode() {
         // Uses the usual 31-multiplier combination; a null activated set contributes 0, which
         // matches the null-tolerant comparison in equals.
         return ((this.info.hashCode() * 31 + Integer.hashCode(this.userId)) * 31 
               + this.packageName.hashCode()) * 31 + (this.activated == null?0:this.activated.hashCode());
      }

      @Override
      public final boolean equals(Object o) {
         if(this == o) {
            return true;
         } else if(!(o instanceof UsageMonitor.Action)) {
            return false;
         } else {
            UsageMonitor.Action other = (UsageMonitor.Action)o;
            // ActionInfo does not override equals, so info matches only when both actions refer to
            // the same instance, such as the same usageGroups entry.
            return Intrinsics.areEqual(this.info, other.info) && this.userId == other.userId 
                  && Intrinsics.areEqual(this.packageName, other.packageName) 
                  && Intrinsics.areEqual(this.activated, other.activated);
         }
      }
   }

   /**
    * Describes one usage group: string and drawable resource ids for display, plus the op codes
    * whose activity belongs to it.
    */
   public static final class ActionInfo {
      public final int nameResId;
      public final int iconResId;
      public final int[] opIds;

      public ActionInfo(int nameResId, int iconResId, int[] opIds) {
         super();
         this.opIds = opIds;
         this.nameResId = nameResId;
         this.iconResId = iconResId;
      }
   }



   public static void unregister() {
      if(!registered) {
         return;
      }

      // The receiver gate is released before the op callback is stopped; getValue() creates the
      // receiver here if it was never built.
      OsSupport.releaseGate((OsSupport.PermissionGate)receiverHolder.getValue());
      try {
         // Active-op watching is stopped only when the server runs as uid 0 (root) or on API 31
         // and later; otherwise this step is skipped.
         if(OsSupport.getServerUid() == 0 || Build.VERSION.SDK_INT >= 31) {
            UsageCallback callback = (UsageCallback)usageCallback.getValue();
            try {
               AppOpsServiceHolder.APP_OPS.get().stopWatchingActive(callback);
            } catch (RemoteException e) {
               // The wrapped RemoteException is caught by the outer handler below, so a failed
               // stop is only logged and never propagates.
               throw new RuntimeException(e.getMessage(), e);
            }
         }
      } catch (Throwable e) {
         Log.e("UsageMonitor", "unregisterCallback", e);
      }

      // Reached even when stopping the callback failed, so a second unregister call becomes a
      // no-op.
      registered = false;
   }

   // Schedules a refresh on the main handler; on API 29+ an already pending refresh is left as is.
   public static void register() {
      MonitorTask refreshTask = UsageMonitor.refreshTask;
      // From API 29 the first pending post wins: calls at 0 ms and 30 ms run the refresh once, at
      // 50 ms.
      if(Build.VERSION.SDK_INT >= 29) {
         if(Handlers.getMainHandler().hasCallbacks(refreshTask)) {
            return;
         }
      } else {
         // Before API 29, Handler.hasCallbacks is unavailable, so any pending refresh is removed
         // and reposted; each call restarts the delay, e.g. calls at 0 ms and 30 ms run it once,
         // at 80 ms.
         Handlers.getMainHandler().removeCallbacks(refreshTask);
      }

      Handlers.getMainHandler().postDelayed(refreshTask, 50L);
   }

   static {
      // Op codes are resolved by name first, because every map and group built below reads these
      // values.
      coarseLocationOp = AppOpsUtils.getOpCode("COARSE_LOCATION");
      fineLocationOp = AppOpsUtils.getOpCode("FINE_LOCATION");
      gpsOp = AppOpsUtils.getOpCode("GPS");
      monitorLocationOp = AppOpsUtils.getOpCode("MONITOR_LOCATION");
      monitorHighPowerLocationOp = AppOpsUtils.getOpCode("MONITOR_HIGH_POWER_LOCATION");
      // The WiFi-scan and neighboring-cells codes are kept only as locals: they feed the name map
      // and the location group but get no field.
      int wifiScanOp = AppOpsUtils.getOpCode("WIFI_SCAN");
      int neighboringCellsOp = AppOpsUtils.getOpCode("NEIGHBORING_CELLS");
      cameraOp = AppOpsUtils.getOpCode("CAMERA");
      recordAudioOp = AppOpsUtils.getOpCode("RECORD_AUDIO");
      Pair[] pairs = new Pair[]{new Pair<>(coarseLocationOp, R.string.op_name_COARSE_LOCATION),
                               new Pair<>(fineLocationOp, R.string.op_name_FINE_LOCATION),
                               new Pair<>(gpsOp, R.string.op_name_GPS),
                               new Pair<>(monitorLocationOp, R.string.op_name_MONITOR_LOCATION),
                               new Pair<>(monitorHighPowerLocationOp, R.string.op_name_MONITOR_HIGH_POWER_LOCATION),
                               new Pair<>(wifiScanOp, R.string.op_name_WIFI_SCAN),
                               new Pair<>(coarseLocationOp, R.string.op_name_COARSE_LOCATION),
                               new Pair<>(neighboringCellsOp, R.string.op_name_NEIGHBORING_CELLS),
                               new Pair<>(cameraOp, R.string.op_name_CAMERA),
                               new Pair<>(recordAudioOp, R.string.op_name_RECORD_AUDIO)
                               };
      // mapCapacity sizes the table for ten entries so putAll need not resize; when a key repeats,
      // the later pair's value is kept.
      HashMap<Integer, Integer> nameMap = new HashMap<>(MapsKt.mapCapacity(10));
      MapsKt.putAll(nameMap, pairs);
      opNameResIds = nameMap;
      // The location group spans seven ops, so activity on any one of them counts as location use.
      int[] locationOps = new int[]{UsageMonitor.coarseLocationOp, UsageMonitor.fineLocationOp, UsageMonitor.gpsOp,
                             UsageMonitor.monitorLocationOp, UsageMonitor.monitorHighPowerLocationOp, wifiScanOp, neighboringCellsOp};
      int[] cameraOps = new int[]{UsageMonitor.cameraOp};
      int[] microphoneOps = new int[]{UsageMonitor.recordAudioOp};
      ActionInfo[] groups = new ActionInfo[]{new ActionInfo(R.string.usage_monitor_location, R.drawable.ic_permission_location_24dp, locationOps),
                                            new ActionInfo(R.string.usage_monitor_camera, R.drawable.ic_permission_camera_24dp, cameraOps),
                                            new ActionInfo(R.string.usage_monitor_microphone, R.drawable.ic_permission_mic_24dp, microphoneOps)
                                            };
      usageGroups = CollectionsKt.listOf(groups);
      activePackages = new LinkedHashSet<>();
      pendingStates = new LinkedHashMap<>();
      lock = new Object();
      // The holders are only wrapped here; no provider runs until its value is first read.
      notificationManager = LazyKt.lazy(NotificationManagerProvider.INSTANCE);
      refreshTask = new MonitorTask(0);
      usageCallback = LazyKt.lazy(AppOpsProvider.INSTANCE);
      serviceHolder = LazyKt.lazy(ServiceProvider.INSTANCE);
      receiverHolder = LazyKt.lazy(ReceiverProvider.INSTANCE);
   }
}
