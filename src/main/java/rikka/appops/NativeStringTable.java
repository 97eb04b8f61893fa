/*
 * Turns bytes returned by a native method, keyed by an integer id, into strings decoded with
 * Charsets.DEFAULT. Only the loader held in LAZY_STRINGS is wrapped in a SynchronizedLazy, so its
 * work waits until the first getValue call.
 */
package rikka.appops;

public final class NativeStringTable {
  public static final NativeStringTable INSTANCE = new NativeStringTable();
  public static final SynchronizedLazy LAZY_STRINGS;

  static {
    new StringLoader(0);
    LAZY_STRINGS = new SynchronizedLazy<>(new StringLoader(32));
    new StringLoader(33);
    new StringLoader(34);
  }

  private final native byte[] 没收桌子(int id);

  public static final String getString(NativeStringTable table, int id) {
    byte[] bytes = table.没收桌子(id);
    return new String(bytes, Charsets.DEFAULT);
  }

  public final void initNative() {
    没收桌子(7355608);
  }
}
