/*
 * Fold step that joins context elements into a comma-separated string, used by
 * CombinedContext.toString.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class ContextNameAppender extends Lambda
  implements Function2 {

  public static final ContextNameAppender INSTANCE = new ContextNameAppender();

  public ContextNameAppender() {
    super(2);
  }

  @Override
  public final Object invoke(Object accumulator, Object element) {
    String acc = (String) accumulator;
    Owner.ContextElement elem = (Owner.ContextElement) element;
    // The first element is taken alone and later ones get a comma: folding A then B gives A, then
    // A, B.
    boolean i = acc.length() == 0 ? true : false;
    return  i ? elem.toString(): acc + ", " + String.valueOf(elem);
  }
}
