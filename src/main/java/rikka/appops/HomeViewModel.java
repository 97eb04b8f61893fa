package rikka.appops;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import rikka.appops.home.LazyValueProvider;

/**
 * The home screen's state: the privileged service's state (the app-wide one that AppOpsActivity
 * shows; status 1 when the service is there) and whether the drawer shows its working-mode section.
 */
public final class HomeViewModel extends AppViewModel {
    public final LiveData state = ((AppOpsViewModel) new ViewModelLazy<>(
            new LazyValueProvider((ViewModelStoreOwner) AppContext.get()), ObjectFactory.instance, AppOpsViewModel.class)
            .getValue()).getUiState();
    public boolean workingModeVisible;
}
