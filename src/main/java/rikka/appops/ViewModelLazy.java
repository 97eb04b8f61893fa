/*
 * Implements Kotlin's Lazy for a view model. The first getValue takes a store from storeProducer,
 * builds a ViewModelProvider whose factory calls creator, fetches the model of viewModelClass and
 * caches it. Later calls return the cached instance. The store decides whether an instance already
 * exists, so creator runs only when the store has none.
 */
package rikka.appops;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

/**
 * A view model got on first use from a store (the producer gives a ViewModelStore or its owner);
 * when the store has none of this class yet, the creator makes it.
 */
public final class ViewModelLazy<VM extends ViewModel> implements Lazy<VM> {
    public final Function0<?> storeProducer;
    public final Function0<?> creator;
    public final Class<VM> viewModelClass;
    private VM cached;

    public ViewModelLazy(Function0<?> storeProducer, Function0<?> creator, Class<VM> viewModelClass) {
        this.storeProducer = storeProducer;
        this.creator = creator;
        this.viewModelClass = viewModelClass;
    }

    @Override
    public VM getValue() {
        if (cached == null) {
            Object store = storeProducer.invoke();
            // An owner is unwrapped to its store. Anything else must already be a ViewModelStore,
            // or the cast below throws ClassCastException.
            if (store instanceof ViewModelStoreOwner) {
                store = ((ViewModelStoreOwner) store).getViewModelStore();
            }
            ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
                @NonNull
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    // The requested class is not checked, so creator must return an instance of
                    // viewModelClass.
                    return (T) creator.invoke();
                }
            };
            cached = new ViewModelProvider((ViewModelStore) store, factory).get(viewModelClass);
        }
        return cached;
    }

    @Override
    public boolean isInitialized() {
        // This is true only after getValue has run once, even when the store already held the
        // model.
        return cached != null;
    }
}
