/*
 * Search request view that reads a keyword, a package name and an ad flag from the shared map,
 * with "" or false as defaults.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class SearchParams extends BaseParams {

    private String leftKey = "sfl";
    private String hiKey = "shi";
    private String rightKey = "sfr";
    private String infoKey = "sfi";

    protected SearchParams(Map map) {
        super(map);
    }

    public static SearchParams create(Map map) {
        return new SearchParams(map);
    }

    /**
     * Only a Boolean true or a string equal to "true", ignoring case, yields true; "1" or "yes"
     * yields false.
     */
    public boolean isAd() {
        try {
            return getBoolean("ad");
        } catch (ParamNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null rather than "" once the backing map has been collected.
     */
    public String getKw() {
        try {
            return (String) require("kw");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public String getPkg() {
        try {
            return (String) require("pkg");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }
}
