package rikka.appops;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders list rows by label as the user's language sorts text, then by user, then by package
 * name, so rows with the same label keep a stable order.
 */
public final class SectionIndexer<T> implements Comparator<T> {

    /** Reads the sort keys of one row. */
    public interface Provider {
        CharSequence getLabel(Object item);

        int getUid(Object item);

        String getPackageName(Object item);
    }

    private final Provider provider;
    private final Collator collator = Collator.getInstance();

    public SectionIndexer(Provider provider) {
        this.provider = provider;
    }

    @Override
    public int compare(T a, T b) {
        int result = collator.compare(String.valueOf(provider.getLabel(a)), String.valueOf(provider.getLabel(b)));
        if (result != 0) {
            return result;
        }
        result = Integer.compare(provider.getUid(a), provider.getUid(b));
        if (result != 0) {
            return result;
        }
        return provider.getPackageName(a).compareTo(provider.getPackageName(b));
    }
}
