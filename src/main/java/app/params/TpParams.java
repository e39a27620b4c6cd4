/*
 * Adds a write-only tp entry to the base parameters.
 */
package app.params;

import java.util.Map;

public class TpParams extends BaseParams {

    protected TpParams(Map map) {
        super(map);
    }

    public static TpParams create(Map map) {
        return new TpParams(map);
    }

    /**
     * Returns this object typed as BaseParams, so a chain after this call reaches only the base
     * setters.
     */
    public BaseParams setTp(String value) {
        return (BaseParams) put("tp", value);
    }
}
