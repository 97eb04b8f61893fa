package rikka.appops;

import java.util.function.BooleanSupplier;

/** Whether the remote service shows and writes default modes only. */
public interface ResetCondition extends BooleanSupplier {
}
