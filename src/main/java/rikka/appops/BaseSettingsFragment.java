/*
 * Final subclass whose constructor passes null to BaseComponent.
 */
package rikka.appops;

public final class BaseSettingsFragment extends BaseComponent {

  protected BaseSettingsFragment() {
    super(null);
  }
}
