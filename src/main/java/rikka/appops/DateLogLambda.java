/*
 * A one-argument Kotlin function that reads its argument as a Long of epoch milliseconds, formats
 * it through Date.toString and returns Unit. INSTANCE is a shared copy with no state.
 */
package rikka.appops;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

public final class DateLogLambda extends Lambda implements Function1 {
    public static final DateLogLambda INSTANCE = new DateLogLambda();
    public DateLogLambda(){super(1);}

    @Override
    public final Object invoke(Object o) {
        Long appOpsUptime = (Long) o;
        new Date(appOpsUptime.longValue()).toString();
        return UnitSingleton.INSTANCE;
    }
}
