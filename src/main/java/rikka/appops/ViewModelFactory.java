package rikka.appops;

public final class ViewModelFactory extends ArityLambda implements Producer {

    public static final ViewModelFactory instance = new ViewModelFactory();

    public ViewModelFactory() {
        super(0);
    }

    @Override
    public final Object produce() {
        // Creates a new BackupViewModel on every call, and reuse is left to the caller.
        return new BackupViewModel();
    }
}
