package rikka.appops;

/**
 * A function that knows how many arguments it takes.
 *
 * @param <R> the output type
 */
public interface ArityFunction<R> extends Function<R> {
    /**
     * @return the number of arguments.
     */
    int getArity();
}
