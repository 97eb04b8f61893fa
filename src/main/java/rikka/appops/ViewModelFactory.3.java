/*
 * A stateless Function0 whose shared instance returns a new BackupViewModel on every invoke;
 * PackageChooserFragment passes it to its lazy view-model delegate.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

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
