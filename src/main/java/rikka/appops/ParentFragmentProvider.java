package rikka.appops;

public final class ParentFragmentProvider extends ViewModelOwner implements Producer {

    protected ParentFragmentProvider(TemplateFragment fragment) {
        super(fragment);
    }

    @Override
    public final Object produce() {
        // The receiver must be this fragment type, or the cast fails.
        return ((androidx.fragment.app.d) receiver).h();
    }
}
