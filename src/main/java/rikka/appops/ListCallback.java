package rikka.appops;

import java.util.ArrayList;

/**
 * Callback that receives a Tag together with a raw, untyped ArrayList of items.
 */
public interface ListCallback {
    void deliver(Tag tag, ArrayList items);
}
