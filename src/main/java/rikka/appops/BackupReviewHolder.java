/*
 * Binds the views of the backup review list item. inflate creates the row and looks up its five
 * child views by ID, the constructor keeps them in public final fields, and getRoot returns the
 * outer layout, so callers read the fields without further lookups.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** ViewBinding for the backup-review-item layout. */
public final class BackupReviewHolder implements ViewBinding {

  public final LinearLayout rootLayout;
  public final LinearLayout infoLayout;
  public final ImageView iconView;
  public final View divider;
  public final TextView summaryView;
  public final TextView titleView;

  public BackupReviewHolder(
      LinearLayout rootLayout,
      LinearLayout infoLayout,
      ImageView iconView,
      View divider,
      TextView summaryView,
      TextView titleView) {
    this.rootLayout = rootLayout;
    this.infoLayout = infoLayout;
    this.iconView = iconView;
    this.divider = divider;
    this.summaryView = summaryView;
    this.titleView = titleView;
  }

  public static BackupReviewHolder inflate(
      LayoutInflater inflater, RecyclerView parent) {
    // Inflated with attachToRoot false so the RecyclerView, not the inflater, adds the row; the
    // parent is still passed so the root's layout parameters are resolved against it.
    View view = inflater.inflate(R.layout.backup_review_item, parent, false);
    // id always holds the ID currently being looked up, so a failed lookup is named in the
    // exception below; for example, if button1 is found but button2 is not, the message names
    // button2.
    int id = android.R.id.button1;
    LinearLayout infoLayout = (LinearLayout) ViewUtils.findChildViewById(view, android.R.id.button1);
    if (infoLayout != null) {
      id = android.R.id.button2;
      ImageView iconView = (ImageView) ViewUtils.findChildViewById(view, android.R.id.button2);
      if (iconView != null) {
        id = R.id.divider;
        View divider = ViewUtils.findChildViewById(view, R.id.divider);
        if (divider != null) {
          id = android.R.id.summary;
          TextView summaryView = (TextView) ViewUtils.findChildViewById(view, android.R.id.summary);
          if (summaryView != null) {
            id = android.R.id.title;
            TextView titleView = (TextView) ViewUtils.findChildViewById(view, android.R.id.title);
            if (titleView != null) {
              // The inflated root is cast to LinearLayout, so the layout's top view must be one.
              return new BackupReviewHolder(
                  (LinearLayout) view, infoLayout, iconView, divider, summaryView, titleView);
            }
          }
        }
      }
    }
    throw new NullPointerException(
        "Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public final View getRoot() {
    return rootLayout;
  }
}
