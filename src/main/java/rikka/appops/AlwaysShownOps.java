/*
 * Turns a pipe-separated list of op names from preferences, or a built-in default, into a sorted
 * PackageOps and caches it in a static field on first use. The op-code list is then cached from
 * that same result. Both caches are filled lazily and without locking.
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

public final class AlwaysShownOps {
   public static PackageOps alwaysShownOpList;
   public static ArrayList alwaysShownOpCodes;

   public static PackageOps getAlwaysShownOps() {
      if(alwaysShownOpList == null) {
         alwaysShownOpList = parseOpList(Prefs.getPreferences().getString("always_shown_op_list",
               "RUN_IN_BACKGROUND|RUN_ANY_IN_BACKGROUND|READ_CLIPBOARD|WRITE_CLIPBOARD"));
      }

      return alwaysShownOpList;
   }

   public static List<Integer> getAlwaysShownOpCodes() {
      if(alwaysShownOpCodes == null) {
         alwaysShownOpCodes = new ArrayList<>();
         for (OpEntryCompat entry : getAlwaysShownOps().getEntries()) {
            alwaysShownOpCodes.add(Integer.valueOf(entry.getOp()));
         }
      }

      return alwaysShownOpCodes;
   }

   /**
    * Names that nameToOp maps to -1 are skipped, so an unknown or empty entry adds no op. Each
    * kept op gets the default mode, and entries are sorted before return.
    */
   public static PackageOps parseOpList(String list) {
      PackageOps ops = new PackageOps("", 0, new ArrayList());
      String[] names = list.split("\\|");

      for (String name : names) {
         int op = AppOpsUtils.nameToOp(name);
         if(op != -1) {
            ops.createOp(op, AppOpsUtils.defaultMode);
         }
      }

      OpSorter.sort(ops.getEntries());
      return ops;
   }
}
