/*
 * Empty final Call2 implementation with no state; TaskExecutor.enqueue returns a new one for each
 * request.
 */
package rikka.appops;

public final class CancelHandle implements Call2 {
}
