/*
 * Upper-cases the text a view displays, using the locale read from the context's configuration
 * when the object is built; focus changes are ignored.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class AllCapsTransformationMethod implements TransformationMethod {
  public final Locale locale;

  public AllCapsTransformationMethod(Context context) {
    this.locale = context.getResources().getConfiguration().locale;
  }

  @Override
  public final CharSequence getTransformation(CharSequence source, View view) {
    // Null input gives null; any spans are lost because the result is a plain String.
    return source != null ? source.toString().toUpperCase(this.locale) : null;
  }

  @Override
  public final void onFocusChanged(
      View view,
      CharSequence sourceText,
      boolean focused,
      int direction,
      Rect previouslyFocusedRect) {}
}
