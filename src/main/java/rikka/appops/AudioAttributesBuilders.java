/*
 * Static helpers that wrap AudioAttributes.Builder creation, each setter and build, so callers can
 * chain content type, legacy stream type and usage settings and then build the attributes.
 */
package rikka.appops;

import android.media.AudioAttributes;

public final class AudioAttributesBuilders {
   /**
    * Returns whatever the setter returns, which is the same builder, so calls can be nested.
    */
   public static AudioAttributes.Builder withContentType(AudioAttributes.Builder var, int var1) {
      return var.setContentType(var1);
   }

   public static AudioAttributes.Builder withLegacyStreamType(AudioAttributes.Builder var, int var1) {
      return var.setLegacyStreamType(var1);
   }

   public static AudioAttributes.Builder withUsage(AudioAttributes.Builder var, int var1) {
      return var.setUsage(var1);
   }

   public static AudioAttributes build(AudioAttributes.Builder var) {
      return var.build();
   }

   public static AudioAttributes.Builder newBuilder() {
      return new AudioAttributes.Builder();
   }
}
