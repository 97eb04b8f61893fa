/*
 * Supplies, for lazy creation, an AtomicFile named templates.bin in device-protected storage,
 * which can be read before the user first unlocks the device.
 */
package rikka.appops;

import android.util.AtomicFile;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class TemplateFileHolder implements Function0<AtomicFile> {
   public static final TemplateFileHolder INSTANCE = new TemplateFileHolder();

   @Override
   public final AtomicFile invoke() {
      return new AtomicFile(new File(AppContext.get().createDeviceProtectedStorageContext().getFilesDir(),
            "templates.bin"));
   }
}
