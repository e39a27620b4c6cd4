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

    public String getTs() {
        try {
            return (String) require("ts");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public SourceParams setCk(String value) {
        return (SourceParams) put("ck", value);
    }

    public SourceParams setSrc(String value) {
        return (SourceParams) put("src", value);
    }

    public SourceParams setTs(String value) {
        // String.valueOf turns a null argument into the text "null". So "ts" is never stored as
        // null, and getTs then returns "null".
        return (SourceParams) put("ts", String.valueOf(value));
    }
}
