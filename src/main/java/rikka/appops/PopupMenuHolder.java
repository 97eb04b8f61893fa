/*
 * Base view holder for rows with an overflow popup menu. It wraps a BackupReviewHolder, sets a
 * click listener on its icon view and builds a PopupMenu anchored to that icon only on the first
 * call to getPopupMenu. Subclasses handle the chosen item in onMenuItemClick.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import android.view.MenuItem;
import android.widget.PopupMenu;

public abstract class PopupMenuHolder<T, L> extends BaseViewHolder<T, L> {
   public static final int DEFAULT_GRAVITY;
   public final BackupReviewHolder holder;
   public final SynchronizedLazy popupMenu;

   static {
      DEFAULT_GRAVITY = 0;
   }

   public PopupMenuHolder(BackupReviewHolder holder) {
      super(holder.rootLayout);
      this.holder = holder;
      final class PopupMenuInitializer extends Lambda implements Function0 {
         public PopupMenuInitializer() {
            super(0);
         }

         @Override
         public final Object invoke() {
            PopupMenuHolder popupHolder = PopupMenuHolder.this;
            // The menu uses the root layout's context, no popup style attribute and the overflow
            // theme as its default style resource.
            PopupMenu menu = new PopupMenu(popupHolder.holder.rootLayout.getContext(), popupHolder.holder.iconView, 8388661, 0,
                  R.style.AppTheme_PopupMenu_Overflow_BackupReview);
            menu.setOnMenuItemClickListener(new PopupMenuClickListener(popupHolder));
            return menu;
         }
      }
      PopupMenuInitializer initializer = new PopupMenuInitializer();
      // The lazy defers building the menu until it is first used, so rows that never open it don't
      // create one.
      popupMenu = new SynchronizedLazy<>(initializer);
      ClickListener clickListener = new ClickListener(4, this);
      this.holder.iconView.setOnClickListener(clickListener);

   }

   @Override
   public final ItemAdapter getMenuHolder() {
      // Casts the inherited adapter to BackupReviewAdapter, so this holder must only be bound by
      // that adapter type.
      return (BackupReviewAdapter)this.adapter;
   }

   public final PopupMenu getPopupMenu() {
      return (PopupMenu)this.popupMenu.getValue();
   }

   public abstract boolean onMenuItemClick(MenuItem item);
}
