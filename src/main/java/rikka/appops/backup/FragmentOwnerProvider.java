package rikka.appops.backup;

import rikka.appops.Function0;
import rikka.appops.ViewModelOwner;

/**
 * Supplies the owner-derived value that ViewModelStoreProvider casts to ViewModelStoreOwner.
 */
public final class FragmentOwnerProvider extends ViewModelOwner implements Function0 {

    public FragmentOwnerProvider(BackupRestoreFragment fragment) {
        super(fragment);
    }

    @Override
    public final Object invoke() {
        return ((androidx.fragment.app.d) this.owner).h();
    }

}
