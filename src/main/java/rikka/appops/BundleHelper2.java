/*
 * A static helper that stores an IBinder in a Bundle under the given key.
 */
package rikka.appops;

import android.os.Bundle;
import android.os.IBinder;

public final class BundleHelper2 {
   public static final void putBinder(Bundle bundle, String key, IBinder value) {
      bundle.putBinder(key, value);
   }
}
