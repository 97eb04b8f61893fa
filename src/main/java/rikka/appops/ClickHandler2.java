package rikka.appops;

import android.view.View;

import rikka.appops.home.HomeActivity;

/**
 * Click actions; kind 3: a backup's template row lists the template's ops; kind 5: the drawer's
 * user switcher opens or closes the working-mode section; kind 7: the Alipay dialog's button closes it.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 3) {
            AppItemViewHolder holder = (AppItemViewHolder) target;
            holder.getBinding().listener.showTemplate(holder.getBindingAdapterPosition());
        }
        if (kind == 5) {
            HomeActivity activity = (HomeActivity) target;
            activity.setWorkingMode(!activity.getViewModel2().workingModeVisible);
        }
        if (kind == 7) {
            ((PurchaseDialog) target).dismiss();
        }
    }
}
