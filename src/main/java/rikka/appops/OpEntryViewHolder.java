package rikka.appops;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one op row, all set once in the constructor; root is the view getView
 * returns.
 */
public final class OpEntryViewHolder implements ViewBinding {
  public final LinearLayout root;

  public final TextView title;

  public final TextView summary;

  public final ImageView icon;

  public final TextView status;

  public final TextView label;

  public final TextView detail;

  public final TextView extra;

  public OpEntryViewHolder(LinearLayout root, TextView title,
      TextView summary, ImageView icon, TextView status,
      TextView label, TextView detail, TextView extra) {
    this.root = root;
    this.title = title;
    this.summary = summary;
    this.icon = icon;
    this.status = status;
    this.label = label;
    this.detail = detail;
    this.extra = extra;
  }

  @Override
  public final View getView() {
    return root;
  }

}
