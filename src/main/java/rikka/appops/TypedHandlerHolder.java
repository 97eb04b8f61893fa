/*
 * Pairs a model class with a key-to-model handler, cast unchecked from the given provider.
 */
package rikka.appops;

public final class TypedHandlerHolder<T extends Model> {
    public final Class<T> type;
    public final UnaryFunction<Key, T> handler;

    public TypedHandlerHolder(Class cls, Provider fns) {
        this.type = cls;
        this.handler = (UnaryFunction<Key, T>) (UnaryFunction) fns;
    }
}
