/*
 * Holds the views of one op row and builds them from the app_detail_item layout. inflate looks up
 * each view by a framework id and passes them to the constructor, and getRoot exposes the row's
 * LinearLayout.
 */
package rikka.appops;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
  public final View getRoot() {
    return root;
  }


  /** The views of a new app-detail op row (layout app_detail_item). */
  public static OpEntryViewHolder inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {
    // attachToRoot is false, so the row is not added to parent here; parent only supplies the
    // layout parameters.
    LinearLayout root = (LinearLayout) inflater.inflate(R.layout.app_detail_item, parent, false);
    // title and label are both looked up with android.R.id.title, so they refer to the same
    // TextView; status comes from text1, detail from text2 and extra from hint.
    return new OpEntryViewHolder(root, root.findViewById(android.R.id.title), root.findViewById(android.R.id.summary),
        root.findViewById(android.R.id.icon), root.findViewById(android.R.id.text1), root.findViewById(android.R.id.title),
        root.findViewById(android.R.id.text2), root.findViewById(android.R.id.hint));
  }
}
