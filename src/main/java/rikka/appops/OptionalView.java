package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.Callable;

/**
 * Holds a value that may be absent. Every absent value is the shared EMPTY.
 */
public final class OptionalView implements LayoutBinding {

    public static final OptionalView EMPTY = new OptionalView(null);

    public final Object value;

    public OptionalView(Object value) {
        this.value = value;
    }

    public static OptionalView ofNullable(Object value) {
        return value != null ? new OptionalView(value) : EMPTY;
    }

    /**
     * An exception thrown by the callable is swallowed and yields EMPTY, the same as a null
     * result.
     */
    public static OptionalView fromCallable(Callable callable) {
        Object value = null;
        try {
            value = callable.call();
        } catch (Exception ignored) {
        }
        return OptionalView.ofNullable(value);
    }

    @Override
    public View getView() {
        // Throws ClassCastException unless value is a LinearLayout; EMPTY returns null.
        return (LinearLayout) value;
    }
}
