/*
 * Builds a fresh OpsGroupsViewModel on each invoke; the shared INSTANCE is handed to the
 * fragment's view-model lazy as its creation function.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelCreator extends Lambda implements Function0 {
    public static final ViewModelCreator INSTANCE;

    public ViewModelCreator() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new OpsGroupsViewModel();
    }

    static {
        INSTANCE = new ViewModelCreator();
    }
}
