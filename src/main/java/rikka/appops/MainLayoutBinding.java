package rikka.appops;

import android.view.View;
import android.view.ViewStub;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * View binding for the main layout. getRoot returns the CoordinatorLayout, and the banner stub and
 * the placeholders of the failure page, the loading panel and the working-mode page are held for
 * direct access.
 */
public final class MainLayoutBinding implements ViewBinding {
   public final View errorLayoutStub;
   public final ViewStub bannerStub;
   public final View loadingLayoutStub;
   public final View workingModesLayoutStub;
   public final CoordinatorLayout root;

   public MainLayoutBinding(CoordinatorLayout root, ViewStub bannerStub, View errorLayoutStub, View loadingLayoutStub, View workingModesLayoutStub) {
      this.root = root;
      this.bannerStub = bannerStub;
      this.errorLayoutStub = errorLayoutStub;
      this.loadingLayoutStub = loadingLayoutStub;
      this.workingModesLayoutStub = workingModesLayoutStub;
   }

   @Override
   public final View getRoot() {
      return this.root;
   }
}
