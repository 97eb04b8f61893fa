/*
 * Abstract base that joins ThrowableConsumer with PlaceholderMarker and adds no behaviour.
 */
package rikka.appops;

public abstract class AbstractBaseItem extends ThrowableConsumer implements PlaceholderMarker {
    public AbstractBaseItem() {
        super();
    }
}
