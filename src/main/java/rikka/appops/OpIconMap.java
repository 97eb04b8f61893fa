/*
 * Builds and holds the display lookup tables for app ops: a label, description, group icon and
 * group label for each op, plus a label resource for each known mode value. loadLabels is the only
 * method that fills these tables. It clears them, localizes the group labels by icon resource,
 * then walks PermissionOps.allOpCodes; for each op it picks an icon with according, records the op
 * under that group, and stores a capitalized name and a description. The getters only read these
 * static tables and fall back to defaults when an entry is missing, so until loadLabels has run
 * they return placeholders such as "Unknown n". All state is static and shared by every caller,
 * and no synchronization is shown.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rikka.appops.app.OpEntryCompat;

public final class OpIconMap {
   /**
    * Op code to display label with its first letter capitalized, written by setOpLabels and read
    * by getOpName.
    */
   public static final SparseArray<String> opNames = new SparseArray<>(100);
   /**
    * Op code to description text; the value is "" when the op has no description resource or no
    * context was given.
    */
   public static final SparseArray<String> opDescriptions = new SparseArray<>(100);
   /**
    * Op code to the label of its group, copied from groupLabels by assignGroup; getOpIndex also
    * uses the position of the op's key in this array.
    */
   public static final SparseArray<String> opGroupLabels = new SparseArray<>(100);
   /**
    * Op code to the group icon drawable that according chose from the op's name.
    */
   public static final SparseIntArray opIcons = new SparseIntArray(100);
   /**
    * Group icon resource to the ops in that group, in allOpCodes iteration order; the drawable id
    * doubles as the group key.
    */
   public static final SparseArray<List<Integer>> groupOps = new SparseArray<>(9);
   /**
    * Group icon resource to localized group label; this is filled only when loadLabels receives a
    * non-null context.
    */
   public static final SparseArray<String> groupLabels = new SparseArray<>();
   /**
    * Mode value to string resource. A missing key reads as 0, which getModeLabel treats as
    * unknown. loadLabels does not clear this array, so its entries are overwritten rather than
    * reset.
    */
   public static final SparseIntArray opModeLabels = new SparseIntArray();
   // Op name -> localized display name resource
   public static final Map<String, Integer> opNameResources;
   // Op name -> localized description resource (value may be null)
   public static final Map<String, Integer> opDescResources;

   static {
      // Keys must match the strings returned by PermissionOps.opNameOf exactly; an op with no
      // entry here is shown under its raw name.
      LinkedHashMap<String, Integer> nameResources = new LinkedHashMap<>();
      nameResources.put("COARSE_LOCATION", R.string.op_name_COARSE_LOCATION);
      nameResources.put("FINE_LOCATION", R.string.op_name_FINE_LOCATION);
      nameResources.put("GPS", R.string.op_name_GPS);
      nameResources.put("VIBRATE", R.string.op_name_VIBRATE);
      nameResources.put("READ_CONTACTS", R.string.op_name_READ_CONTACTS);
      nameResources.put("WRITE_CONTACTS", R.string.op_name_WRITE_CONTACTS);
      nameResources.put("READ_CALL_LOG", R.string.op_name_READ_CALL_LOG);
      nameResources.put("WRITE_CALL_LOG", R.string.op_name_WRITE_CALL_LOG);
      nameResources.put("READ_CALENDAR", R.string.op_name_READ_CALENDAR);
      nameResources.put("WRITE_CALENDAR", R.string.op_name_WRITE_CALENDAR);
      nameResources.put("WIFI_SCAN", R.string.op_name_WIFI_SCAN);
      nameResources.put("POST_NOTIFICATION", R.string.op_name_POST_NOTIFICATION);
      nameResources.put("NEIGHBORING_CELLS", R.string.op_name_NEIGHBORING_CELLS);
      nameResources.put("CALL_PHONE", R.string.op_name_CALL_PHONE);
      nameResources.put("READ_SMS", R.string.op_name_READ_SMS);
      nameResources.put("WRITE_SMS", R.string.op_name_WRITE_SMS);
      nameResources.put("RECEIVE_SMS", R.string.op_name_RECEIVE_SMS);
      nameResources.put("RECEIVE_EMERGECY_SMS", R.string.op_name_RECEIVE_EMERGECY_SMS);
      nameResources.put("RECEIVE_MMS", R.string.op_name_RECEIVE_MMS);
      nameResources.put("RECEIVE_WAP_PUSH", R.string.op_name_RECEIVE_WAP_PUSH);
      nameResources.put("SEND_SMS", R.string.op_name_SEND_SMS);
      nameResources.put("READ_ICC_SMS", R.string.op_name_READ_ICC_SMS);
      nameResources.put("WRITE_ICC_SMS", R.string.op_name_WRITE_ICC_SMS);
      nameResources.put("WRITE_SETTINGS", R.string.op_name_WRITE_SETTINGS);
      nameResources.put("SYSTEM_ALERT_WINDOW", R.string.op_name_SYSTEM_ALERT_WINDOW);
      nameResources.put("ACCESS_NOTIFICATIONS", R.string.op_name_ACCESS_NOTIFICATIONS);
      nameResources.put("CAMERA", R.string.op_name_CAMERA);
      nameResources.put("RECORD_AUDIO", R.string.op_name_RECORD_AUDIO);
      nameResources.put("PLAY_AUDIO", R.string.op_name_PLAY_AUDIO);
      nameResources.put("READ_CLIPBOARD", R.string.op_name_READ_CLIPBOARD);
      nameResources.put("WRITE_CLIPBOARD", R.string.op_name_WRITE_CLIPBOARD);
      nameResources.put("TAKE_MEDIA_BUTTONS", R.string.op_name_TAKE_MEDIA_BUTTONS);
      nameResources.put("TAKE_AUDIO_FOCUS", R.string.op_name_TAKE_AUDIO_FOCUS);
      nameResources.put("AUDIO_MASTER_VOLUME", R.string.op_name_AUDIO_MASTER_VOLUME);
      nameResources.put("AUDIO_VOICE_VOLUME", R.string.op_name_AUDIO_VOICE_VOLUME);
      nameResources.put("AUDIO_RING_VOLUME", R.string.op_name_AUDIO_RING_VOLUME);
      nameResources.put("AUDIO_MEDIA_VOLUME", R.string.op_name_AUDIO_MEDIA_VOLUME);
      nameResources.put("AUDIO_ALARM_VOLUME", R.string.op_name_AUDIO_ALARM_VOLUME);
      nameResources.put("AUDIO_NOTIFICATION_VOLUME", R.string.op_name_AUDIO_NOTIFICATION_VOLUME);
      nameResources.put("AUDIO_BLUETOOTH_VOLUME", R.string.op_name_AUDIO_BLUETOOTH_VOLUME);
      nameResources.put("WAKE_LOCK", R.string.op_name_WAKE_LOCK);
      nameResources.put("MONITOR_LOCATION", R.string.op_name_MONITOR_LOCATION);
      nameResources.put("MONITOR_HIGH_POWER_LOCATION", R.string.op_name_MONITOR_HIGH_POWER_LOCATION);
      nameResources.put("GET_USAGE_STATS", R.string.op_name_GET_USAGE_STATS);
      nameResources.put("MUTE_MICROPHONE", R.string.op_name_MUTE_MICROPHONE);
      nameResources.put("TOAST_WINDOW", R.string.op_name_TOAST_WINDOW);
      nameResources.put("PROJECT_MEDIA", R.string.op_name_PROJECT_MEDIA);
      nameResources.put("ACTIVATE_VPN", R.string.op_name_ACTIVATE_VPN);
      nameResources.put("WRITE_WALLPAPER", R.string.op_name_WRITE_WALLPAPER);
      nameResources.put("ASSIST_STRUCTURE", R.string.op_name_ASSIST_STRUCTURE);
      nameResources.put("ASSIST_SCREENSHOT", R.string.op_name_ASSIST_SCREENSHOT);
      nameResources.put("READ_PHONE_STATE", R.string.op_name_READ_PHONE_STATE);
      nameResources.put("ADD_VOICEMAIL", R.string.op_name_ADD_VOICEMAIL);
      nameResources.put("USE_SIP", R.string.op_name_USE_SIP);
      nameResources.put("PROCESS_OUTGOING_CALLS", R.string.op_name_PROCESS_OUTGOING_CALLS);
      nameResources.put("USE_FINGERPRINT", R.string.op_name_USE_FINGERPRINT);
      nameResources.put("BODY_SENSORS", R.string.op_name_BODY_SENSORS);
      nameResources.put("READ_CELL_BROADCASTS", R.string.op_name_READ_CELL_BROADCASTS);
      nameResources.put("MOCK_LOCATION", R.string.op_name_MOCK_LOCATION);
      nameResources.put("READ_EXTERNAL_STORAGE", R.string.op_name_READ_EXTERNAL_STORAGE);
      nameResources.put("WRITE_EXTERNAL_STORAGE", R.string.op_name_WRITE_EXTERNAL_STORAGE);
      nameResources.put("TURN_ON_SCREEN", R.string.op_name_TURN_ON_SCREEN);
      nameResources.put("GET_ACCOUNTS", R.string.op_name_GET_ACCOUNTS);
      nameResources.put("RUN_IN_BACKGROUND", R.string.op_name_RUN_IN_BACKGROUND);
      nameResources.put("AUDIO_ACCESSIBILITY_VOLUME", R.string.op_name_AUDIO_ACCESSIBILITY_VOLUME);
      nameResources.put("READ_PHONE_NUMBERS", R.string.op_name_READ_PHONE_NUMBERS);
      nameResources.put("REQUEST_INSTALL_PACKAGES", R.string.op_name_REQUEST_INSTALL_PACKAGES);
      nameResources.put("PICTURE_IN_PICTURE", R.string.op_name_PICTURE_IN_PICTURE);
      nameResources.put("INSTANT_APP_START_FOREGROUND", R.string.op_name_INSTANT_APP_START_FOREGROUND);
      nameResources.put("ANSWER_PHONE_CALLS", R.string.op_name_ANSWER_PHONE_CALLS);
      nameResources.put("RUN_ANY_IN_BACKGROUND", R.string.op_name_RUN_ANY_IN_BACKGROUND);
      nameResources.put("CHANGE_WIFI_STATE", R.string.op_name_CHANGE_WIFI_STATE);
      nameResources.put("REQUEST_DELETE_PACKAGES", R.string.op_name_REQUEST_DELETE_PACKAGES);
      nameResources.put("BIND_ACCESSIBILITY_SERVICE", R.string.op_name_BIND_ACCESSIBILITY_SERVICE);
      nameResources.put("ACCEPT_HANDOVER", R.string.op_name_ACCEPT_HANDOVER);
      nameResources.put("MANAGE_IPSEC_TUNNELS", R.string.op_name_MANAGE_IPSEC_TUNNELS);
      nameResources.put("START_FOREGROUND", R.string.op_name_START_FOREGROUND);
      nameResources.put("BLUETOOTH_SCAN", R.string.op_name_BLUETOOTH_SCAN);
      nameResources.put("USE_BIOMETRIC", R.string.op_name_USE_BIOMETRIC);
      nameResources.put("ACTIVITY_RECOGNITION", R.string.op_name_ACTIVITY_RECOGNITION);
      nameResources.put("SMS_FINANCIAL_TRANSACTIONS", R.string.op_name_SMS_FINANCIAL_TRANSACTIONS);
      nameResources.put("READ_MEDIA_AUDIO", R.string.op_name_READ_MEDIA_AUDIO);
      nameResources.put("WRITE_MEDIA_AUDIO", R.string.op_name_WRITE_MEDIA_AUDIO);
      nameResources.put("READ_MEDIA_VIDEO", R.string.op_name_READ_MEDIA_VIDEO);
      nameResources.put("WRITE_MEDIA_VIDEO", R.string.op_name_WRITE_MEDIA_VIDEO);
      nameResources.put("READ_MEDIA_IMAGES", R.string.op_name_READ_MEDIA_IMAGES);
      nameResources.put("WRITE_MEDIA_IMAGES", R.string.op_name_WRITE_MEDIA_IMAGES);
      nameResources.put("ACCESS_ACCESSIBILITY", R.string.op_name_ACCESS_ACCESSIBILITY);
      nameResources.put("READ_DEVICE_IDENTIFIERS", R.string.op_name_READ_DEVICE_IDENTIFIERS);
      nameResources.put("ACCESS_MEDIA_LOCATION", R.string.op_name_ACCESS_MEDIA_LOCATION);
      nameResources.put("QUERY_ALL_PACKAGES", R.string.op_name_QUERY_ALL_PACKAGES);
      nameResources.put("MANAGE_EXTERNAL_STORAGE", R.string.op_name_MANAGE_EXTERNAL_STORAGE);
      nameResources.put("INTERACT_ACROSS_PROFILES", R.string.op_name_INTERACT_ACROSS_PROFILES);
      nameResources.put("ACTIVATE_PLATFORM_VPN", R.string.op_name_ACTIVATE_PLATFORM_VPN);
      nameResources.put("LOADER_USAGE_STATS", R.string.op_name_LOADER_USAGE_STATS);
      nameResources.put("AUTO_REVOKE_PERMISSIONS_IF_UNUSED", R.string.op_name_AUTO_REVOKE_PERMISSIONS_IF_UNUSED);
      nameResources.put("AUTO_REVOKE_MANAGED_BY_INSTALLER", R.string.op_name_AUTO_REVOKE_MANAGED_BY_INSTALLER);
      // The same PermissionOps key also selects the dedicated sensors icon in according, so this
      // entry gets both a name and its own group.
      nameResources.put(PermissionOps.SPECIAL_SENSORS_KEY, R.string.op_name_special_SENSORS);
      opNameResources = nameResources;

      // Only the ops listed here get a description; loadLabels gives every other op "".
      LinkedHashMap<String, Integer> descResources = new LinkedHashMap<>();
      descResources.put("READ_CLIPBOARD", R.string.op_desc_READ_CLIPBOARD);
      descResources.put("WAKE_LOCK", R.string.op_desc_WAKE_LOCK);
      descResources.put("START_FOREGROUND", R.string.op_desc_START_FOREGROUND);
      descResources.put("READ_DEVICE_IDENTIFIERS", R.string.op_desc_READ_DEVICE_IDENTIFIERS);
      descResources.put("ACCESS_MEDIA_LOCATION", R.string.op_desc_ACCESS_MEDIA_LOCATION);
      // Below SDK 30 the value is null, which loadLabels handles like a missing key, so
      // TOAST_WINDOW gets no description there.
      descResources.put("TOAST_WINDOW", Build.VERSION.SDK_INT >= 30 ? Integer.valueOf(R.string.op_desc_TOAST_WINDOW_30) : null);
      descResources.put(PermissionOps.SPECIAL_SENSORS_KEY, R.string.op_desc_special_SENSORS);
      opDescResources = descResources;
   }

   /**
    * Label returned for ops with no group entry; it stays empty until loadLabels sets it to the
    * localized "other" string or to "Other".
    */
   public static String otherGroupLabel = "";

   /**
    * Delegates to the int overload, so the same otherGroupLabel fallback applies.
    */
   public static final String getOpGroupLabel(OpEntryCompat op) {
      return getOpGroupLabel(op.getOp());
   }

   /**
    * Rebuilds every table for the given locale. It must run before the getters return real labels,
    * and it must run again after a locale change. With a null context it still groups and names
    * every op, but it uses raw op names, empty descriptions and no localized group labels.
    */
   public static final void loadLabels(Context context, Locale locale) {
      opNames.clear();
      opDescriptions.clear();
      opGroupLabels.clear();
      opIcons.clear();
      groupOps.clear();
      groupLabels.clear();
      if (context != null) {
         // Copies the current configuration and overrides only its locale, so strings come from
         // the requested language while the app's own Resources stay unchanged.
         Configuration config = new Configuration(context.getResources().getConfiguration());
         config.setLocale(locale);
         Context localeContext = context.createConfigurationContext(config);
         Resources res = localeContext.getResources();
         otherGroupLabel = res.getString(R.string.permission_group_other);
         // groupLabels must be complete before the op loop, because assignGroup copies the label
         // for each op's icon out of this array; the keys are the same drawable ids that according
         // returns.
         groupLabels.put(R.drawable.permission_sensors_24, res.getString(R.string.permission_group_sensors));
         groupLabels.put(R.drawable.ic_permission_sensors_24dp, res.getString(R.string.permission_group_activity_recognition));
         groupLabels.put(R.drawable.ic_permission_phone_24dp, res.getString(R.string.permission_group_phone));
         groupLabels.put(R.drawable.ic_permission_sms_24dp, res.getString(R.string.permission_group_sms));
         groupLabels.put(R.drawable.ic_permission_contacts_24dp, res.getString(R.string.permission_group_contacts));
         groupLabels.put(R.drawable.ic_permission_camera_24dp, res.getString(R.string.permission_group_camera));
         groupLabels.put(R.drawable.ic_permission_location_24dp, res.getString(R.string.permission_group_location));
         groupLabels.put(R.drawable.ic_permission_calender_24dp, res.getString(R.string.permission_group_calender));
         groupLabels.put(R.drawable.ic_permission_mic_24dp, res.getString(R.string.permission_group_microphone));
         groupLabels.put(R.drawable.ic_permission_storage_24dp, res.getString(R.string.permission_group_storage));
         groupLabels.put(R.drawable.ic_permission_clipboard_24, res.getString(R.string.permission_group_clipboard));
         groupLabels.put(R.drawable.ic_permission_device_identifiers_24, res.getString(R.string.permission_group_device_identifiers));
         // The generic icon gets the "other" label, so an op that according matches to no specific
         // group still receives a group label.
         groupLabels.put(R.drawable.ic_permission_24dp, res.getString(R.string.permission_group_other));
         Iterator opIterator = PermissionOps.allOpCodes.iterator();

         while(opIterator.hasNext()) {
            // Elements are read as Number and then converted, so the loop accepts whatever boxed
            // numeric type allOpCodes holds.
            int op = ((Number)opIterator.next()).intValue();
            String opName = PermissionOps.opNameOf(op);
            Integer descResource = opDescResources.get(opName);
            Integer nameResource = opNameResources.get(opName);
            assignGroup(op, opName);
            // Fallback when no name resource exists: the op keeps its raw name, which setOpLabels
            // later capitalizes.
            String label = opName;
            if (nameResource != null) {
               label = res.getString(nameResource);
            }

            // A null description resource, whether from a missing key or from TOAST_WINDOW below
            // SDK 30, gives an empty description.
            String opDesc = descResource != null ? res.getString(descResource) : "";
            setOpLabels(op, label, opDesc);
         }
      } else {
         // Fixed English text, because no resources are available without a context; groupLabels
         // stays empty in this branch.
         otherGroupLabel = "Other";
         Iterator opIterator = PermissionOps.allOpCodes.iterator();

         while(opIterator.hasNext()) {
            int op = ((Number)opIterator.next()).intValue();
            String opName = PermissionOps.opNameOf(op);
            assignGroup(op, opName);
            // Passes the raw op name. setOpLabels only upper-cases the first character, so an
            // already upper-case name comes through unchanged.
            setOpLabels(op, opName, "");
         }
      }

      // Mode name to label resource. Note that "deny" and "-deny" map to different resources.
      HashMap modeLabelMap = new HashMap();
      modeLabelMap.put("allow", R.string.op_mode_allow);
      modeLabelMap.put("ignore", R.string.op_mode_ignore);
      modeLabelMap.put("deny", R.string.op_mode_deny_crash);
      modeLabelMap.put("default", R.string.op_mode_default);
      modeLabelMap.put("foreground", R.string.op_mode_foreground);
      modeLabelMap.put("-onetime", R.string.op_mode_onetime);
      modeLabelMap.put("-deny", R.string.op_mode_deny);
      modeLabelMap.put("-unspecified", R.string.op_mode_unspecified);

      // Map each known mode value to its label resource; unknown mode names are skipped
      int i = 0;

      // The keys of PermissionOps.opNames become keys of opModeLabels, which getModeLabel then
      // looks up by mode value. For example, an entry whose value is "allow" stores op_mode_allow
      // under that entry's key.
      for(int size = PermissionOps.opNames.size(); i < size; ++i) {
         int opCode = PermissionOps.opNames.keyAt(i);
         String modeName = (String)PermissionOps.opNames.get(opCode);
         Integer modeLabel = (Integer)modeLabelMap.get(modeName);
         if (modeLabel != null) {
            opModeLabels.put(opCode, modeLabel);
         }
      }
   }

   /**
    * Builds up to two lines: the allowed time first, then the rejected time, each only when its
    * timestamp is positive. For example, lastActiveTime > 0 with lastRejectTime 0 gives one line,
    * and both at 0 give the never-used string.
    */
   public static final String getUsageTimeText(Context context, long lastActiveTime, long lastRejectTime) {
      StringBuilder usageTime = new StringBuilder();
      boolean hasUsage = false;
      if (lastActiveTime > 0L) {
         if (usageTime.length() > 0) {
            usageTime.append('\n');
         }

         usageTime.append(formatRelativeTime(context, R.string.op_allow_time, lastActiveTime));
      }

      if (lastRejectTime > 0L) {
         // The newline is added only when an allowed line already exists, so it separates the two
         // lines and never leads.
         if (usageTime.length() > 0) {
            usageTime.append('\n');
         }

         usageTime.append(formatRelativeTime(context, R.string.op_reject_time, lastRejectTime));
      }

      if (usageTime.length() > 0) {
         hasUsage = true;
      }

      // An empty builder means neither timestamp was positive.
      return hasUsage ? usageTime.toString() : context.getString(R.string.op_never_used);
   }

   /**
    * Looks up the op's code, with the generic permission icon as the default.
    */
   public static final int getIconRes(OpEntryCompat op) {
      return getOpIcon(op.getOp());
   }

   /**
    * Special case for RUN_IN_BACKGROUND on SDK 28 and above, where the mode is read as one of the
    * PermissionOps background levels. Every other op, and any mode that matches none of the three
    * levels, falls through to getModeLabel.
    */
   public static final String getBackgroundModeText(Context context, OpEntryCompat op, AppEntry parent) {
      int opCode = op.getOp();
      int mode = op.getMode();
      if (Build.VERSION.SDK_INT >= 28 && ViewUtils.isEqual("RUN_IN_BACKGROUND", PermissionOps.opNameOf(opCode))) {
         // Apps targeting API 26+ are shown as basic instead of none
         boolean targetsO = parent != null && parent.targetSdkVersion >= 26;
         // For example, a parent with targetSdkVersion 28 and mode BG_MODE_NONE yields the basic
         // text; a null parent leaves NONE unchanged.
         if (targetsO && mode == PermissionOps.BG_MODE_NONE) {
            mode = PermissionOps.BG_MODE_BASIC;
         }

         if (mode == PermissionOps.BG_MODE_NONE) {
            return context.getString(R.string.op_run_in_background_mode_none);
         }

         if (mode == PermissionOps.BG_MODE_BASIC) {
            return context.getString(R.string.op_run_in_background_mode_basic);
         }

         if (mode == PermissionOps.BG_MODE_STRICT) {
            return context.getString(R.string.op_run_in_background_mode_strict);
         }
      }

      // Reached for every non-background op, for SDK below 28, and for unmatched background modes.
      return getModeLabel(mode, context);
   }

   public static final String getOpGroupLabel(int op) {
      // A missing op returns the current otherGroupLabel, so the result depends on whether and how
      // loadLabels last ran.
      return opGroupLabels.get(op, otherGroupLabel);
   }

   public static final int getOpIcon(int opCode) {
      // Ops that loadLabels never saw get the generic permission icon.
      return opIcons.get(opCode, R.drawable.ic_permission_24dp);
   }

   public static final String getOpName(int opCode) {
      // A missing code yields a readable placeholder; for example, an absent code 7 gives "Unknown
      // 7".
      return opNames.get(opCode, "Unknown " + opCode);
   }

   public static final int getOpIndex(OpEntryCompat op) {
      int code = op.getOp();
      // SparseArray keeps its keys sorted, so this index is the op's rank by code among all
      // grouped ops.
      int col = opGroupLabels.indexOfKey(code);
      // An absent op gets size() + 1, past every real index, so unknown ops sort after known ones;
      // for example, with 3 entries a missing op gets 4.
      return col < 0 ? opGroupLabels.size() + 1 : col;
   }

   public static String getModeLabel(int mode, Context context) {
      // SparseIntArray returns 0 for a missing key, and this code treats 0 as "no resource".
      int res = opModeLabels.get(mode);
      // An unknown mode is shown through op_mode_unknown formatted with the raw mode number.
      return res == 0 ? context.getString(R.string.op_mode_unknown, mode) : context.getString(res);
   }

   public static final String getGroupLabel(int iconRes) {
      // Returns null for an icon that loadLabels did not register, which is every icon after a
      // null-context load.
      return groupLabels.get(iconRes);
   }

   public static String formatRelativeTime(Context context, int format, long time) {
      // A non-positive time returns "" without touching resources.
      if (time <= 0L) {
         return "";
      } else {
         // Formats the span between the timestamp and now, passing the minimum resolution and
         // flags as given; the result becomes the argument of the supplied format string, such as
         // op_allow_time.
         CharSequence relative = DateUtils.getRelativeTimeSpanString(
               time, System.currentTimeMillis(), 0L, 262144);
         return context.getString(format, relative);
      }
   }

   /**
    * Must run after groupLabels is filled, or the op's group label is copied from a missing entry.
    * Calling it twice for the same op without loadLabels clearing the tables in between lists the
    * op twice in groupOps.
    */
   public static void assignGroup(int op, String opName) {
      int iconRes = according(opName);

      opIcons.put(op, iconRes);
      // Copies the label at this moment; a later change to groupLabels does not update it.
      opGroupLabels.put(op, groupLabels.get(iconRes));

      // Each group's list is created the first time one of its ops arrives.
      List<Integer> ops = groupOps.get(iconRes);
      if (ops == null) {
         ops = new ArrayList<>();
         groupOps.put(iconRes, ops);
      }
      ops.add(op);
   }

   // Picks the permission group icon for an op name
   private static int according(String op) {
      // The first matching branch wins. Ops in none of the lists, such as VIBRATE, get the generic
      // icon, which loadLabels labels as the "other" group. BODY_SENSORS and ACTIVITY_RECOGNITION
      // share the icon that carries the activity recognition label, while SPECIAL_SENSORS_KEY has
      // its own sensors icon and label.
      return ViewUtils.isEqual(op, "GPS")
            || ViewUtils.isEqual(op, "FINE_LOCATION")
            || ViewUtils.isEqual(op, "COARSE_LOCATION")
            || ViewUtils.isEqual(op, "WIFI_SCAN")
            || ViewUtils.isEqual(op, "MONITOR_LOCATION")
            || ViewUtils.isEqual(op, "NEIGHBORING_CELLS")
            || ViewUtils.isEqual(op, "MONITOR_HIGH_POWER_LOCATION")
            ? R.drawable.ic_permission_location_24dp :
            ViewUtils.isEqual(op, "CAMERA")
                  || ViewUtils.isEqual(op, "PHONE_CALL_CAMERA")
                  ? R.drawable.ic_permission_camera_24dp :
                  ViewUtils.isEqual(op, "READ_EXTERNAL_STORAGE")
                        || ViewUtils.isEqual(op, "WRITE_EXTERNAL_STORAGE")
                        || ViewUtils.isEqual(op, "MANAGE_EXTERNAL_STORAGE")
                        || ViewUtils.isEqual(op, "READ_MEDIA_AUDIO")
                        || ViewUtils.isEqual(op, "READ_MEDIA_VIDEO")
                        || ViewUtils.isEqual(op, "READ_MEDIA_IMAGES")
                        || ViewUtils.isEqual(op, "WRITE_MEDIA_AUDIO")
                        || ViewUtils.isEqual(op, "WRITE_MEDIA_VIDEO")
                        || ViewUtils.isEqual(op, "WRITE_MEDIA_IMAGES")
                        || ViewUtils.isEqual(op, "LEGACY_STORAGE")
                        || ViewUtils.isEqual(op, "ACCESS_MEDIA_LOCATION")
                        ? R.drawable.ic_permission_storage_24dp :
                        ViewUtils.isEqual(op, "GET_ACCOUNTS")
                              || ViewUtils.isEqual(op, "READ_CONTACTS")
                              || ViewUtils.isEqual(op, "WRITE_CONTACTS")
                              ? R.drawable.ic_permission_contacts_24dp :
                              ViewUtils.isEqual(op, "CALL_PHONE")
                                    || ViewUtils.isEqual(op, "READ_PHONE_STATE")
                                    || ViewUtils.isEqual(op, "READ_PHONE_NUMBERS")
                                    || ViewUtils.isEqual(op, "WRITE_CALL_LOG")
                                    || ViewUtils.isEqual(op, "READ_CALL_LOG")
                                    || ViewUtils.isEqual(op, "PROCESS_OUTGOING_CALLS")
                                    || ViewUtils.isEqual(op, "OP_READ_PHONE_STATE")
                                    || ViewUtils.isEqual(op, "ANSWER_PHONE_CALLS")
                                    ? R.drawable.ic_permission_phone_24dp :
                                    ViewUtils.isEqual(op, "READ_CALENDAR")
                                          || ViewUtils.isEqual(op, "WRITE_CALENDAR")
                                          ? R.drawable.ic_permission_calender_24dp :
                                          ViewUtils.isEqual(op, "RECEIVE_SMS")
                                                || ViewUtils.isEqual(op, "RECEIVE_EMERGECY_SMS")
                                                || ViewUtils.isEqual(op, "RECEIVE_MMS")
                                                || ViewUtils.isEqual(op, "RECEIVE_WAP_PUSH")
                                                || ViewUtils.isEqual(op, "SEND_SMS")
                                                || ViewUtils.isEqual(op, "READ_SMS")
                                                || ViewUtils.isEqual(op, "WRITE_SMS")
                                                || ViewUtils.isEqual(op, "SMS_FINANCIAL_TRANSACTIONS")
                                                || ViewUtils.isEqual(op, "READ_ICC_SMS")
                                                || ViewUtils.isEqual(op, "WRITE_ICC_SMS")
                                                ? R.drawable.ic_permission_sms_24dp :
                                                ViewUtils.isEqual(op, "RECORD_AUDIO")
                                                      || ViewUtils.isEqual(op, "MUTE_MICROPHONE")
                                                        || ViewUtils.isEqual(op, "PHONE_CALL_MICROPHONE")
                                                      ? R.drawable.ic_permission_mic_24dp
                                                      : ViewUtils.isEqual(op, "BODY_SENSORS")
                                                      || ViewUtils.isEqual(op, "ACTIVITY_RECOGNITION")
                                                     ? R.drawable.ic_permission_sensors_24dp :
                                              ViewUtils.isEqual(op, "READ_CLIPBOARD")
                                                ||ViewUtils.isEqual(op, "WRITE_CLIPBOARD")
                                                     ? R.drawable.ic_permission_clipboard_24
                                                     : ViewUtils.isEqual(op, "READ_DEVICE_IDENTIFIERS")
                                                        ? R.drawable.ic_permission_device_identifiers_24
                                                        : ViewUtils.isEqual(op, PermissionOps.SPECIAL_SENSORS_KEY)
                                                           ? R.drawable.permission_sensors_24
                                                           : R.drawable.ic_permission_24dp;
   }

   /**
    * name must be non-null, because its length is read directly.
    */
   public static void setOpLabels(int op, String name, String desc) {
      String label = name;
      // Upper-cases the first character with the default locale and leaves the rest as is; for
      // example, "camera" becomes "Camera" and "GPS" stays "GPS".
      if (name.length() > 1) {
         label = name.substring(0, 1).toUpperCase(Locale.getDefault()) + name.substring(1, name.length());
      } else {
         // One-character and empty names are upper-cased whole with Locale.ROOT; "" stays "".
         label = name.toUpperCase(Locale.ROOT);
      }

      // Overwrites any earlier label for the op; the description is stored exactly as given.
      opNames.put(op, label);
      opDescriptions.put(op, desc);
   }
}
