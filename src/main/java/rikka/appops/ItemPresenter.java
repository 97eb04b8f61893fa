package rikka.appops;

/**
 * Context element that can bind to a context object and give a string description for an Owner
 * scope.
 */
public interface ItemPresenter<S> extends Owner.ContextElement {
    void bind(Object context);

    String describe(Owner scope);
}
