/*
 * Singleton Function0 that returns a new BackupViewModel on every invoke; AppOpsFragment passes it
 * to ViewModelLazy as the factory.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class ModelFactory extends Lambda implements Function0 {
    public static final ModelFactory INSTANCE = new ModelFactory();

    public ModelFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new BackupViewModel();
    }
}
