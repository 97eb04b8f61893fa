/*
 * Base for main-thread dispatchers whose toString names them as the shared main dispatcher or its
 * immediate variant, and otherwise as class name plus hex identity.
 */
package rikka.appops;

public abstract class MainDispatcher extends BaseDispatcher {

  public abstract MainDispatcher getImmediate();

  @Override
  public String toString() {
    // read only for its class-initialization side effect
    BackgroundDispatcher backgroundDispatcher = DispatcherProvider.defaultDispatcher;
    MainDispatcher mainDispatcher = MainDispatcherHolder.dispatcher;

    String name;
    if (this == mainDispatcher) {
      name = "Dispatchers.Main";
    } else {
      MainDispatcher immediate = null;
      // A main dispatcher without an immediate variant throws UnsupportedOperationException here;
      // that counts as no match and leads to the class@hex form.
      try {
        immediate = mainDispatcher.getImmediate();
      } catch (UnsupportedOperationException e) {
        immediate = null;
      }
      if (this == immediate) {
        name = "Dispatchers.Main.immediate";
      } else {
        name = null;
      }
    }
    if (name != null) {
      return name;
    } else {
      return getClass().getSimpleName() + "@" + DebugStrings.hexAddress(this);
    }
  }
}
