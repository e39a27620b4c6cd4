/*
 * Source view that reads and writes a source and a timestamp as strings, and writes a ck value,
 * all in the shared map.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class SourceParams extends BaseParams {

    protected SourceParams(Map map) {
        super(map);
    }

    public static SourceParams create(Map map) {
        return new SourceParams(map);
    }

    public String getSrc() {
        try {
            return (String) require("src");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    /**
     * ts is read as a String, not a number: a stored Long makes this cast throw
     * ClassCastException, since the getter does not go through getLong.
     */
    public String getTs() {
        try {
            return (String) require("ts");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    /**
     * ck has no getter in this class, so the value is only written here for other readers of the
     * same map.
     */
    public SourceParams setCk(String value) {
        return (SourceParams) put("ck", value);
    }

    public SourceParams setSrc(String value) {
        return (SourceParams) put("src", value);
    }

    public SourceParams setTs(String value) {
        // A null value counts as missing, so getTs then returns "".
        return (SourceParams) put("ts", value);
    }
}
