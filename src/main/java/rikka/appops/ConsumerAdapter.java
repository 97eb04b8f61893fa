/*
 * LiveData observer whose kind selects how a value is handled. Kind 0 treats target as an
 * ActionRegistry.Handler and calls the static refresh only for a non-null ConfigEntry. Any other
 * kind treats target as a PurchaseFlowPresenter and shows an error dialog for the value's Tag
 * level.
 */
package rikka.appops;

import androidx.lifecycle.Observer;

public final class ConsumerAdapter implements Observer {
    public final int kind;
    public final Object target;

    public ConsumerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        accept(value);
    }

    public final void accept(Object value) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                if ((ConfigEntry) value == null) {
                    ActionRegistry.Handler jsonObject = (ActionRegistry.Handler) target;
                    // getClass() here only forces a NullPointerException when target is null; a
                    // null value then does nothing else.
                    jsonObject.getClass();
                }
                else {
                    ActionRegistry.Handler jsonObject = (ActionRegistry.Handler) target;
                    jsonObject.getClass();
                    ActionRegistry.Handler.refresh();
                }
                break;
            default:
                // Any kind other than 0 lands here, and value must be a non-null Tag or the cast
                // or the field read fails.
                PurchaseFlowPresenter purchaseFlowPresenter = (PurchaseFlowPresenter)target;
                purchaseFlowPresenter.showErrorDialog(((Tag)value).level);
                return;
        }
    }
}
