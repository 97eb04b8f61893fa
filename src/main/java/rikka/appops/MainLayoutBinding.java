package rikka.appops;

import android.view.View;
import android.view.ViewStub;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * View binding for the main layout. getRoot returns the CoordinatorLayout, and the app bar, banner
 * stub, content view and fab are held for direct access.
 */
public final class MainLayoutBinding implements ViewHolder {
   public final View appBar;
   public final ViewStub bannerStub;
   public final View contentView;
   public final View fab;
   public final CoordinatorLayout root;

   public MainLayoutBinding(CoordinatorLayout root, ViewStub bannerStub, View appBar, View contentView, View fab) {
      this.root = root;
      this.bannerStub = bannerStub;
      this.appBar = appBar;
      this.contentView = contentView;
      this.fab = fab;
   }

   @Override
   public final View getRoot() {
      return this.root;
   }
}
