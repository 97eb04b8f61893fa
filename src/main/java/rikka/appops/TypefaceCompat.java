/*
 * Picks and builds Typefaces. findBestFont scores candidates against the weight and italic flag
 * implied by a style. The stream and resource loaders copy font data to a temporary file, create
 * the Typeface from it, and delete the file on every path, returning null when the file, the copy
 * or creation fails.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceCompat {
   public TypefaceCompat() {
      new ConcurrentHashMap<>();
   }

   // Picks the candidate closest to the requested weight, preferring a matching italic flag
   public static <T> T findBestFont(T[] fonts, int style, TypefaceCompat.FontCandidate<T> candidate) {
      // Style bit 1 selects bold (700 instead of 400) and bit 2 italic. Weight distance counts
      // double and an italic mismatch adds 1, so weight dominates: for regular upright, a 400
      // italic scores 1 and beats a 500 upright at 200.
      int targetWeight = (style & 1) == 0 ? 400 : 700;
      boolean italic = (style & 2) != 0;
      T best = null;
      int bestScore = Integer.MAX_VALUE;

      for (T font : fonts) {
         int score = Math.abs(candidate.getWeight(font) - targetWeight) * 2 + (candidate.isItalic(font) == italic ? 0 : 1);
         // The strict comparison keeps the earliest candidate on ties; an empty array returns
         // null.
         if(best == null || bestScore > score) {
            best = font;
            bestScore = score;
         }
      }

      return best;
   }

   public Typeface createFromFontInfo(Context context, ImageSpec[] fonts, int style) {
      throw null;
   }

   public ImageSpec findBestFontInfo(int style, ImageSpec[] fonts) {
      return findBestFont(fonts, style, new ValueAccessor());
   }

   public Typeface createFromStream(Context context, InputStream stream) {
      File file = FontFileUtils.getTempFile(context);
      if(file == null) {
         return null;
      }

      try {
         if(!FontFileUtils.copyStream(file, stream)) {
            return null;
         }
         return Typeface.createFromFile(file.getPath());
      } catch (RuntimeException e) {
         return null;
      } finally {
         // finally removes the temporary file on every path, including the early null return.
         file.delete();
      }
   }

   public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
      File file = FontFileUtils.getTempFile(context);
      if(file == null) {
         return null;
      }

      try {
         if(!FontFileUtils.copyResource(file, resources, id)) {
            return null;
         }
         return Typeface.createFromFile(file.getPath());
      } catch (RuntimeException e) {
         return null;
      } finally {
         file.delete();
      }
   }

   public Typeface createFromRequest(Context context, FontResources.FontRequest request, Resources resources, int style) {
      throw null;
   }

   public interface FontCandidate<T> {
      boolean isItalic(T font);

      int getWeight(T font);
   }
}
