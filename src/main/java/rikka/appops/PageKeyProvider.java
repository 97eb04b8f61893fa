package rikka.appops;

/**
 * The page key is always the fixed string "page".
 */
public final class PageKeyProvider extends KeyProvider {
    @Override
    public final String getPageKey() {
        return "page";
    }
}
