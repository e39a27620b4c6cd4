/*
 * Pairs a name with a width and height, and matches names case-insensitively, also accepting the
 * name with one trailing carriage return removed.
 */
package animation.data;

import anim.utils.StringUtils;

public class NamedMeasure {
        private final String name;
        public final float height;
        public final float width;

        public NamedMeasure(String name, float width, float height) {
            this.name = name;
            this.height = height;
            this.width = width;
        }

        public boolean matchesName(String otherName) {
            if (name.equalsIgnoreCase(otherName)) {
                return true;
            }
            // Also accept the name without a trailing \r.
            if (StringUtils.endsWith(name, "\r")) {
                // Example: a stored name "Title\r" drops its last character and then matches
                // "title".
                String adjustedName = name.substring(0, name.length() - 1);
                return adjustedName.equalsIgnoreCase(otherName);
            }
            return false;
        }
    }
