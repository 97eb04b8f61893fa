/*
 * Immutable holder of one boolean; the second constructor discards its int.
 */
package rikka.appops;

public final class FlagHolder {

  public final boolean enabled;

  public FlagHolder(boolean enabled) {
    this.enabled = enabled;
  }

  public FlagHolder(boolean enabled, int ignored) {
    this.enabled = enabled;
  }
}
