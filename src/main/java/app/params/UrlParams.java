/*
 * Reads a URL from the "u" entry of the shared map and decodes it when it is stored
 * percent-encoded.
 */
package app.params;

import android.net.Uri;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class UrlParams extends BaseParams {

    protected UrlParams(Map map) {
        super(map);
    }

    public static UrlParams create(Map map) {
        return new UrlParams(map);
    }

    // Values without a scheme separator are stored URI-encoded.
    public String getUrl() {
        try {
            String raw = (String) require("u");
            String url = raw;
            if (!raw.contains("://"))
                url = Uri.decode(raw);
            return url;
        } catch (ParamNotFoundException e) {
            return "";
        }
    }
}
