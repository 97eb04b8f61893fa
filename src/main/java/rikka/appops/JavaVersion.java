/*
 * Reads the java.version property once, when the class loads, and keeps its major version number.
 */
package rikka.appops;

public final class JavaVersion {
    public static final int VERSION;
    static {
        int version;
        String property = System.getProperty("java.version");
        try {
            // For "1.8.0_292" the parts are 1, 8, 0 and 292; the leading 1 means the old format,
            // so 8 is used, while "17.0.2" gives 17.
            String[] split = property.split("[._]");
            version = Integer.parseInt(split[0]);
            if (version == 1 && split.length > 1) {
                version = Integer.parseInt(split[1]);
            }
        }
        catch (NumberFormatException e) {
            version = -1;
        }
        if (version == -1) {
            // If splitting fails, leading digits are read instead: "9-ea" cannot be parsed whole
            // but gives 9. With no leading digits, parsing fails and the value stays -1.
            try {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < property.length(); ++i) {
                    final char c = property.charAt(i);
                    if (!Character.isDigit(c)) {
                        break;
                    }
                    sb.append(c);
                }
                version = Integer.parseInt(sb.toString());
            }
            catch (NumberFormatException ex) {}
        }
        // Falls back to Java 6 when the version cannot be parsed
        VERSION = version == -1 ? 6 : version;
    }
}
