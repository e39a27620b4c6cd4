/*
 * Typed view of a response: an int code, an arbitrary content object and a raw byte array, each
 * read from the shared map with -1 or null as the default when missing. It extends WeakMapParams
 * directly, so none of the base entry keys apply.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class ResponseParams extends WeakMapParams {

    protected ResponseParams(Map map) {
        super(map);
    }

    public static ResponseParams create(Map map) {
        return new ResponseParams(map);
    }

    public final int getCode() {
        try {
            return getInt("code");
        } catch (ParamNotFoundException e) {
            return -1;
        }
    }

    public final Object getContent() {
        try {
            return require("content");
        } catch (ParamNotFoundException e) {
            return null;
        }
    }

    /**
     * The stored value must be a byte[], since any other type makes the cast throw
     * ClassCastException.
     */
    public byte[] getByd() {
        try {
            return (byte[]) require("byd");
        } catch (ParamNotFoundException e) {
            return null;
        }
    }

    /**
     * Goes through the final put of WeakMapParams, so the write is silently dropped once the map
     * has been collected.
     */
    public final ResponseParams setCode(int code) {
        return (ResponseParams) super.put("code", code);
    }

    public final ResponseParams setContent(Object content) {
        return (ResponseParams) super.put("content", content);
    }
}
