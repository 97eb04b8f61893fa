/*
 * Stateless shared factory; every invoke builds a new BackupViewModel, which TemplateFragment
 * passes to its ViewModelLazy as the factory.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactory extends Lambda implements Function0 {

    public static final ViewModelFactory instance = new ViewModelFactory();

    public ViewModelFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new BackupViewModel();
    }
}
