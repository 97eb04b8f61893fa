/*
 * Creates views by class name through their (Context, AttributeSet) constructor and caches each
 * constructor found.
 */
package rikka.appops;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;

import java.lang.reflect.Constructor;

public final class ViewCreator {

    public static final Class<?>[] CONSTRUCTOR_SIGNATURE = {Context.class, AttributeSet.class};
    public static final String[] viewPrefixes = {"android.widget.", "android.view.", "android.webkit."};
    public static final IndexedArrayMap<String, Constructor<?>> constructorCache = new IndexedArrayMap<>();
    public static final ViewCreator instance = new ViewCreator();

    public static View createView(Context context, String view, AttributeSet attrs, String prefix) throws InflateException {
        // The cache is keyed by the bare view name, not by prefix plus name. A constructor found
        // once is reused on later calls whatever prefix they pass.
        Constructor<?> constructor = constructorCache.getOrDefault(view, null);
        View created = null;
        try {
            if (constructor == null) {
                // Example: "TextView" with prefix "android.widget." loads android.widget.TextView.
                // A null prefix uses the name as given. The class is loaded without being
                // initialized.
                Class<?> clazz = Class.forName(prefix != null ? prefix.concat(view) : view, false, context.getClassLoader());
                constructor = clazz.asSubclass(View.class).getConstructor(CONSTRUCTOR_SIGNATURE);
                constructorCache.put(view, constructor);
            }
            constructor.setAccessible(true);

            Object[] args = new Object[] { context, attrs };
            created = (View) constructor.newInstance(args);
        } catch (Exception ignored) {

        }

        return created;
    }
}
