/*
 * Abstract subclass of StateHolderBase that adds no members of its own.
 */
package rikka.appops;

public abstract class AbstractStateHolder extends StateHolderBase {
}
