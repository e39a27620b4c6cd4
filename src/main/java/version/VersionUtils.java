/*
 * Reads a major version number.
 */
package version;

import app.dialog.AppUtils;

public class VersionUtils {
    /**
     * Major version of the ROM ("V14.0" gives 14), or 0 when it is unknown.
     */
    public static int getOsVersion() {
        // The regex keeps the first run of digits that follows any leading non-digits; text with
        // no digits gives an empty match.
        String digits = AppUtils.getRomOsVersion().replaceAll("^[^0-9]*([0-9]*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
