package rikka.appops;

/**
 * An empty final subclass that inherits everything from PurchaseDialog unchanged.
 */
public final class Placeholder extends PurchaseDialog {}
