/*
 * Observer that serves two roles chosen by type: 0 treats the target as a ResourceWatcher, and any
 * other value treats it as a ListController.
 */
package rikka.appops;

import androidx.lifecycle.Observer;

public final class SwitchConsumer implements Observer {
   public final int type;
   public final Object target;

   public SwitchConsumer(int i, Object obj) {
      this.type = i;
      this.target = obj;
   }

   @Override
   public final void point(Object var) {
      int i = this.type;
      Object obj = this.target;
      switch (i) {
         case 0: {
            ResourceWatcher watcher = (ResourceWatcher)obj;
            // Only a resource with status 1 triggers onReady, and only while the watcher still has
            // a target.
            if (((Resource)var).status == 1 && watcher.target != null) {
               watcher.onReady();
            }
            return;
         }
         default: {
            ListController controller = (ListController)obj;
            // Refreshes the list through the controller's static helper, then notifies the adapter
            // of the change.
            ListController.updateList(controller, controller.getAdapter(), true, false, 13);
            controller.getAdapter().notifyChanged();
            return;
         }
      }
   }
}
