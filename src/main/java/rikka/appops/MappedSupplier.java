package rikka.appops;

public final class MappedSupplier extends BaseLambda implements ValueSupplier {
    public final ValueSupplier source;

    public MappedSupplier(ValueProvider provider) {
        super(0);
        this.source = provider;
    }

    /**
     * Each call reads source again; its result must be a ResultRow.
     */
    @Override
    public final Object get() {
        return ((ResultRow) this.source.get()).toList();
    }
}
