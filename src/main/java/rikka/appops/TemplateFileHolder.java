package rikka.appops;

import android.util.AtomicFile;

import java.io.File;

public final class TemplateFileHolder extends LambdaBase implements ValueFactory {
   public static final TemplateFileHolder INSTANCE = new TemplateFileHolder();

   public TemplateFileHolder() {
      super(0);
   }

   @Override
   public final Object invoke() {
      // Device-protected storage keeps the file readable before the user first unlocks the device.
      return new AtomicFile(new File(AppHolder.context.createDeviceProtectedStorageContext().getFilesDir(),
            "templates.bin"));
   }
}
