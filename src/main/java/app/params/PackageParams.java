/*
 * Reads a package name and a type code on top of the id and base keys, using "" and -1 as defaults
 * when an entry is missing.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class PackageParams extends IdParams {

    protected PackageParams(Map map) {
        super(map);
    }

    public static PackageParams create(Map map) {
        return new PackageParams(map);
    }

    public String getPkg() {
        try {
            return (String) require("pkg");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    /**
     * A stored "2" or 2.7 gives 2 through getInt; a non-integer string such as "x" also falls back
     * to -1.
     */
    public int getType() {
        try {
            return getInt("type");
        } catch (ParamNotFoundException e) {
            return -1;
        }
    }
}
