/*
 * Holds one StateValue in a final field set at construction.
 */
package rikka.appops;

public final class StateHolder {
  /**
   * The state.
   */
  public final StateValue state_my_love_;

  public StateHolder(StateValue state) {
    this.state_my_love_ = state;
  }
}
