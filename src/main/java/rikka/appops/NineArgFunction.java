package rikka.appops;

/**
 * Function taking arguments of the types P1 to P8 and returning R.
 */
public interface NineArgFunction<P1, P2, P3, P4, P5, P6, P7, P8, R> extends Function<R> {
}
