/*
 * Adds no members to BaseHolder; it exists as a distinct subclass type.
 */
package rikka.appops;

public class BaseAdapterHolder extends BaseHolder {
}
