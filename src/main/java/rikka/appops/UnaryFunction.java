/*
 * A function type that takes one argument of type IN1 and returns OUT.
 */
package rikka.appops;

public interface UnaryFunction<IN1, OUT> extends FunctionType<OUT>
{
    OUT invoke( IN1 in1 );
}
