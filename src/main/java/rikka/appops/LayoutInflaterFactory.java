package rikka.appops;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A LayoutInflater Factory that chains a delegate, a list of view factories and post-create listeners.
 */
public final class LayoutInflaterFactory implements LayoutInflater.Factory2 {

    /**
     * Factories are asked in list order and the first non-null result wins. Post-create listeners
     * see every created view, whichever source made it.
     */
    public final ArrayList<OnCreateViewListener> factories = new ArrayList<>();
    public final ArrayList<OnPostCreateViewListener> postCreateListeners = new ArrayList<>();
    public final androidx.appcompat.app.h delegate;

    public LayoutInflaterFactory(androidx.appcompat.app.h delegate) {
        this.delegate = delegate;
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;

        // Ask the delegate first, then each factory in turn, to create the view
        if (delegate != null) {
            // The delegate's result takes precedence over every entry in factories.
            view = delegate.摸鱼儿(name, context, attrs);
        }

        if (view == null) {
            for (OnCreateViewListener factory : factories) {
                view = factory.onCreateView(name, context, attrs);
                if (view != null) {
                    break;
                }
            }
        }

        if (view == null) {
            // Fall back to instantiating the class by name; unqualified names are tried with each known package prefix
            if (Objects.equals(name, "view")) {
                // A <view> tag names its class in the "class" attribute. If that attribute is
                // missing, name becomes null, the exception below is swallowed, and no view is
                // returned.
                name = attrs.getAttributeValue(null, "class");
            }
            try {
                if (name.indexOf('.') == -1) {
                    String[] prefixes = ViewCreator.classPrefixes;
                    // Only the first three entries of classPrefixes are tried, in order. A name
                    // containing a dot is treated as fully qualified and used without a prefix.
                    for (int i = 0; i < 3; i++) {
                        View created = ViewCreator.createView(context, name, attrs, prefixes[i]);
                        if (created != null) {
                            view = created;
                            break;
                        }
                    }
                } else {
                    view = ViewCreator.createView(context, name, attrs, null);
                }
            } catch (Exception ignored) {
            }
        }

        // Once a view exists, let every OnPostCreateViewListener know it was just created
        if (view != null) {
            for (OnPostCreateViewListener listener : postCreateListeners) {
                listener.onPostCreateView(view, context, attrs);
            }
        }
        return view;
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        // Without a parent, this form runs the same chain.
        return onCreateView(null, name, context, attrs);
    }

    public interface OnCreateViewListener {
        TextView onCreateView(String name, Context context, AttributeSet attrs);
    }

    public interface OnPostCreateViewListener {
        void onPostCreateView(View view, Context context, AttributeSet attrs);
    }
}
