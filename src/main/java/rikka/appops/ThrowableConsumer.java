/*
 * Abstract Throwable-to-unit function type that leaves invoke3 for subclasses to implement.
 */
package rikka.appops;

public abstract class ThrowableConsumer
implements UnaryFunction<Throwable, UnitSingleton> {
    public abstract void invoke3(Throwable throwable);
}
