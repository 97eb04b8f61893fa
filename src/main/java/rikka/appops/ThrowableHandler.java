/*
 * Controller base that is a Throwable-to-UnitSingleton function with an abstract onError.
 */
package rikka.appops;

public abstract class ThrowableHandler extends BaseController implements UnaryFunction<Throwable, UnitSingleton> {
    public abstract void onError(final Throwable throwable);
}
