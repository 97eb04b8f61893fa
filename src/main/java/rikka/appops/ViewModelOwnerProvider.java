package rikka.appops;

public final class ViewModelOwnerProvider extends ArityLambda implements Producer {

    public final Producer parentProvider;

    public ViewModelOwnerProvider(ParentFragmentProvider parentFragmentProvider) {
        super(0);
        this.parentProvider = parentFragmentProvider;
    }

    @Override
    public final Object produce() {
        // The produced object must be a ResultRow. Its store is what the view model holder uses.
        return ((ResultRow) this.parentProvider.produce()).getStore();
    }
}
