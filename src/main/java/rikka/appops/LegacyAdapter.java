/*
 * Deprecated final subclass that adds nothing to LegacyBase.
 */
package rikka.appops;

@Deprecated
public final class LegacyAdapter extends LegacyBase {
}
