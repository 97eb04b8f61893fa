/*
 * A mutable pair of level and label, made through a Builder. The Builder's level starts at 0 and
 * its label at "", and build copies both into a new Tag.
 */
package rikka.appops;

public final class Tag {
    public int level;
    public String label;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        public int level;
        public String label = "";

        public Tag build() {
            Tag data = new Tag();

            data.level = this.level;
            data.label = this.label;
            return data;
        }
    }
}
