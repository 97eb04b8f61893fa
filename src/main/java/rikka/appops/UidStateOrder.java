package rikka.appops;

import java.util.Comparator;

/** Op modes are written by op code, uid modes before package modes of the same op. */
public final class UidStateOrder implements Comparator<UidState> {

    public static final UidStateOrder INSTANCE = new UidStateOrder();

    @Override
    public int compare(UidState a, UidState b) {
        return a.op != b.op ? Integer.compare(a.op, b.op) : Boolean.compare(b.uidMode, a.uidMode);
    }
}
