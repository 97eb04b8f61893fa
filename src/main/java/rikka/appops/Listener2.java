/*
 * Callback that receives tagged events and a stop signal.
 */
package rikka.appops;

public interface Listener2 {
  void onEvent(Tag tag);

  void onStop();
}
