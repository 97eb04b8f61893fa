/*
 * Zero-argument function returning a new BackupViewModel on each call; its single INSTANCE is the
 * factory BackupRestoreFragment passes to ViewModelLazy.
 */
package rikka.appops.backup;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import rikka.appops.BackupViewModel;

public final class DefaultStateFactory extends Lambda implements Function0 {

    public static final DefaultStateFactory INSTANCE = new DefaultStateFactory();

    public DefaultStateFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new BackupViewModel();
    }
}
