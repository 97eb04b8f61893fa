package rikka.appops;

/**
 * A function of five arguments that produces a result.
 */
public interface Function5<P1, P2, P3, P4, P5, R> extends Function<R> {

    /**
     * The second to fifth arguments are typed Boolean whatever P2 to P5 are.
     */
    Object invoke(Object p1, Boolean p2, Boolean p3, Boolean p4, Boolean p5);
}
