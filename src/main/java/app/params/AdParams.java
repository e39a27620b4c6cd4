/*
 * Typed view over a shared parameter map for ad requests. Getters read keys through the inherited
 * helpers and turn a missing entry into a default, and setters write keys and return this same
 * object for chaining. It adds the ad keys on top of the id and base keys inherited through
 * IdParams.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class AdParams extends IdParams {

    protected AdParams(Map map) {
        super(map);
    }

    public static AdParams create(Map map) {
        return new AdParams(map);
    }

    /**
     * Only a Boolean true or a string equal to "true", ignoring case, gives true; a missing key
     * also ends in false.
     */
    public boolean isAtd() {
        try {
            return getBoolean("atd");
        } catch (ParamNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns "" when the key is missing, but null once the backing map has been collected,
     * because require then returns null without throwing.
     */
    public String getPkg() {
        try {
            return (String) require("pkg");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    /**
     * Each setter stores its value under a fixed key; the cast holds because put returns this.
     */
    public AdParams setAdcontent(String value) {
        return (AdParams) put("adcontent", value);
    }

    public AdParams setAdid(int value) {
        return (AdParams) put("adid", value);
    }

    public AdParams setAdpos(String value) {
        return (AdParams) put("adpos", value);
    }

    public AdParams setChpkg(String value) {
        return (AdParams) put("chpkg", value);
    }

    public AdParams setClientTraceId(String value) {
        return (AdParams) put("clientTraceId", value);
    }

    public AdParams setPkg(String value) {
        return (AdParams) put("pkg", value);
    }

    public AdParams setShowNoti(int value) {
        return (AdParams) put("showNoti", value);
    }

    public AdParams setToken(String value) {
        return (AdParams) put("token", value);
    }

    public AdParams setTraceId(String value) {
        return (AdParams) put("traceId", value);
    }

    public AdParams setTransferStatData(String value) {
        return (AdParams) put("transferStatData", value);
    }
}
