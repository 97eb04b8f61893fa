/*
 * Keeps op templates in a static cache and a binary file. getTemplates loads the file once, falls
 * back to an empty list on any error, and resets the default-index preference to 0 when it is out
 * of range. saveTemplates replaces the cache first, then writes through AtomicFile so that a
 * failed write leaves the previous file. The format stores each template's entries as op and mode
 * indices, followed by deduplicated op-name and mode-name tables, so entries are kept by name
 * rather than by numeric code.
 */
package rikka.appops;

import android.os.Build;
import android.util.AtomicFile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import rikka.appops.app.OpEntryCompat;

public final class TemplateStore {
   public static ArrayList templates;
   /**
    * Created on first use, so the application context is only reached when templates are read or
    * saved.
    */
   public static final Lazy<AtomicFile> templateFile = LazyKt.lazy(TemplateFileHolder.INSTANCE);

   public static final void saveTemplates(List<? extends Template> list) {
      // The cache is replaced before writing, so even when the file cannot be written the
      // in-memory list holds the new templates.
      templates = new ArrayList<>(list);
      Lazy<AtomicFile> file = templateFile;
      FileOutputStream stream;
      try {
         stream = ((AtomicFile) file.getValue()).startWrite();
      } catch (Throwable e) {
         // If the file cannot be opened for writing, nothing is written and no error reaches the
         // caller.
         return;
      }

      // On any exception failWrite discards the partial output, leaving the earlier file in place.
      try {
         writeTemplates(list, stream);
         ((AtomicFile) file.getValue()).finishWrite(stream);
      } catch (Throwable e) {
         ((AtomicFile) file.getValue()).failWrite(stream);
      }
   }

   public static final List<Template> getTemplates() {
      if (templates == null) {
         FileInputStream stream = null;
         try {
            stream = ((AtomicFile) templateFile.getValue()).openRead();
            templates = readTemplates(stream);
         } catch (Throwable e) {
            templates = new ArrayList<>();
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException ignored) {
               }
            }
         }

         // A stored index that does not fit, such as -1 with two templates or 3 with one, is reset
         // to 0; with an empty list 0 is still out of range, so getDefaultTemplateIndex then
         // returns -1.
         int index = Prefs.getPreferences().getInt("template_default_index", -1);
         if (index < 0 || index >= templates.size()) {
            Prefs.getPreferences().edit().putInt("template_default_index", 0).apply();
         }
      }

      return templates;
   }

   public static void writeTemplates(List<? extends Template> list, FileOutputStream stream) throws IOException {
      ArrayList opNames = new ArrayList<>();
      ArrayList modeNames = new ArrayList<>();
      DataOutputWriter writer = new DataOutputWriter(stream);
      // Header: format version and SDK level
      writer.writeByte(1);
      writer.writeByte(Build.VERSION.SDK_INT);
      writer.writeInt(list.size());

      for (Template template : list) {
         writer.writeString(template.getTitle());
         // Only entries whose op and mode have names are written, so they are counted first.
         int count = 0;
         for (Template.GroupOpEntry entry : template.getEntries()) {
            if (AppOpsUtils.opToName(entry.getOp()) != null && AppOpsUtils.modeToName(entry.getMode()) != null) {
               count++;
            }
         }
         // This count must equal the number of pairs the next loop writes, because the reader uses
         // it to know how many index pairs follow.
         writer.writeInt(count);
         Iterator<Template.GroupOpEntry> iterator = template.getEntries().iterator();

         while (iterator.hasNext()) {
            OpEntryCompat entry = (Template.GroupOpEntry) iterator.next();
            String opName = AppOpsUtils.opToName(entry.getOp());
            String modeName = AppOpsUtils.modeToName(entry.getMode());
            if (opName != null && modeName != null) {
               // Entries are stored as indices into the name tables written at the end
               int opIndex = opNames.indexOf(opName);
               // Names get indices on first sight, so op names A, B, A are written as indices 0,
               // 1, 0.
               if (opIndex == -1) {
                  opNames.add(opName);
                  opIndex = opNames.size() - 1;
               }

               int modeIndex = modeNames.indexOf(modeName);
               if (modeIndex == -1) {
                  modeNames.add(modeName);
                  modeIndex = modeNames.size() - 1;
               }

               writer.writeInt(opIndex);
               writer.writeInt(modeIndex);
            }
         }
      }

      // The name tables follow all templates, so the reader must buffer index pairs until it
      // reaches them.
      writer.writeInt(opNames.size());
      for (String name : (ArrayList<String>) opNames) {
         writer.writeString(name);
      }

      writer.writeInt(modeNames.size());
      for (String name : (ArrayList<String>) modeNames) {
         writer.writeString(name);
      }
   }

   public static ArrayList readTemplates(FileInputStream stream) throws IOException {
      ArrayList opNames = new ArrayList<>();
      ArrayList modeNames = new ArrayList<>();
      ArrayList pending = new ArrayList<>();
      BackupReader reader = new BackupReader(stream);
      // Only format version 1 or lower is accepted; the next byte, the writer's SDK level, is read
      // and ignored.
      if (reader.readUnsignedByte() > 1) {
         throw new IllegalStateException("unsupported");
      }

      reader.readUnsignedByte();
      long templateCount = reader.readCount();

      for (long t = 0L; t < templateCount; t += 1L) {
         String name = reader.readString();
         if (name == null) {
            name = "Untitled";
         }

         ArrayList indices = new ArrayList<>();
         long entryCount = reader.readCount();

         for (long e = 0L; e < entryCount; e += 1L) {
            int opIndex = reader.readInt();
            int modeIndex = reader.readInt();
            // Indices are held as pairs because the name tables have not been read yet.
            indices.add(new Pair(Integer.valueOf(opIndex), Integer.valueOf(modeIndex)));
         }

         Template template = new Template(name);
         pending.add(new Pair(template, indices));
      }

      long opNameCount = reader.readCount();
      for (long i = 0L; i < opNameCount; i += 1L) {
         opNames.add(reader.readString());
      }

      long modeNameCount = reader.readCount();
      for (long i = 0L; i < modeNameCount; i += 1L) {
         modeNames.add(reader.readString());
      }

      // Resolve the stored indices once the name tables are known
      for (Pair entry : (ArrayList<Pair>) pending) {
         for (Pair indexPair : (List<Pair>) entry.getSecond()) {
            // An index outside the tables throws IndexOutOfBoundsException, which getTemplates
            // catches and turns into an empty list.
            int op = AppOpsUtils.nameToOp((String) opNames.get(((Number) indexPair.getFirst()).intValue()));
            int mode = AppOpsUtils.nameToMode((String) modeNames.get(((Number) indexPair.getSecond()).intValue()));
            // Entries are dropped when their op or mode name is unknown here.
            if (AppOpsUtils.isValidOp(op) && mode != -1) {
               ((Template) entry.getFirst()).getEntries().add(new Template.GroupOpEntry(op, mode));
            }
         }
      }

      ArrayList result = new ArrayList<>(pending.size());
      for (Pair entry : (ArrayList<Pair>) pending) {
         result.add((Template) entry.getFirst());
      }

      return new ArrayList<>(result);
   }

   /**
    * Returns the stored index only when it points into the loaded list, otherwise -1; getTemplates
    * may first load the file and reset the preference.
    */
   public static final int getDefaultTemplateIndex() {
      int index = Prefs.getPreferences().getInt("template_default_index", -1);
      return index >= 0 && index < getTemplates().size() ? index : -1;
   }
}
