/*
 * Empty abstract base type with no fields or methods of its own.
 */
package rikka.appops;

public abstract class AbstractBaseModel {
}
