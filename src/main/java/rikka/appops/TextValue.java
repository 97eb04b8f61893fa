package rikka.appops;

import java.util.HashMap;
import java.util.Locale;

/**
 * A text the backend sends in several languages: a JSON object from language tag ("en",
 * "zh-CN"...) to text. get() picks the one for the current locale, then its language, then "en",
 * then any.
 */
public class TextValue extends HashMap<String, String> {

    public String get() {
        Locale locale = Locale.getDefault();
        String text = super.get(locale.toLanguageTag());
        if (text == null) text = super.get(locale.getLanguage());
        if (text == null) text = super.get("en");
        if (text == null && !isEmpty()) text = values().iterator().next();
        return text;
    }

    public String getValue() {
        return get();
    }
}
