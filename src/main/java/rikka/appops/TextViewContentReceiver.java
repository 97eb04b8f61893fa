/*
 * Inserts clipboard-style content into an editable TextView. Each item is converted to plain or
 * styled text; the first replaces the current selection, and each later one is added after a
 * newline at the selection end. A payload whose source type is 2 is returned unchanged; any other
 * payload yields null.
 */
package rikka.appops;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Objects;

public final class TextViewContentReceiver implements ContentReceiver {
  @Override
  public final ContentInfo onReceiveContent(View view, ContentInfo payload) {
    if (Log.isLoggable("ReceiveContent", 3)) {
      Objects.toString(payload);
    }

    if ((payload.source.getSourceType() == 2)) {
      return payload;
    } else {
      ContentInfo.Source source = payload.source;

      ClipData content = source.getClip();
      int flags = source.getFlags();
      // The casts require a TextView whose text is Editable; any other view or text type throws
      // ClassCastException.
      TextView textView = (TextView) view;
      Editable text = (Editable) textView.getText();

      Context context = textView.getContext();

      boolean didFirst = false;

      int i = 0;
      int size = content.getItemCount();

      while (i < size) {
        ClipData.Item item = content.getItemAt(i);

        CharSequence itemText;

        // Flag bit 1 asks for plain text, so toString drops the spans that coerceToText may carry.
        if ((flags & 1) != 0) {
          itemText = item.coerceToText(context);

          if ((itemText instanceof Spanned)) {
            itemText = itemText.toString();
          }
        } else {
          itemText = item.coerceToStyledText(context);
        }

        // Items that convert to null are skipped and add no separator.
        if (itemText != null) {
          if (!didFirst) {
            int selectionStart = Selection.getSelectionStart(text);
            int selectionEnd = Selection.getSelectionEnd(text);
            // Min and max put the selection ends in order, and the clamp to 0 covers a missing
            // selection, for which Selection returns -1. Example: start 5 and end 2 replace the
            // range 2..5.
            int start = Math.max(0, Math.min(selectionStart, selectionEnd));
            int end = Math.max(0, Math.max(selectionStart, selectionEnd));

            // Putting the cursor at the end before replace lets it follow the inserted text, so
            // later items go after it.
            Selection.setSelection(text, end);

            text.replace(start, end, itemText);

            didFirst = true;
          } else {
            text.insert(Selection.getSelectionEnd(text), "\n");
            text.insert(Selection.getSelectionEnd(text), itemText);
          }
        }

        i++;
      }

      return null;
    }
  }
}
