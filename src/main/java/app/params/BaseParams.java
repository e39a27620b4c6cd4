/*
 * Typed view that the id, search, source, tp and url parameter classes extend, adding entry and
 * package keys to the weakly held map of WeakMapParams. Getters return "" for a missing key, and
 * setters return this for chaining.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class BaseParams extends WeakMapParams {

    protected BaseParams(Map map) {
        super(map);
    }

    public static BaseParams create(Map map) {
        return new BaseParams(map);
    }

    public BaseParams setSecret(String value) {
        return (BaseParams) put("secret", value);
    }

    public BaseParams setSgtp(String value) {
        return (BaseParams) put("sgtp", value);
    }

    /**
     * Every string getter here follows one pattern: require throws for a missing or null value,
     * which becomes "". A collected map makes require return null, so the getter returns null. A
     * non-String value makes the cast throw ClassCastException.
     */
    public String getBasePkg() {
        try {
            return (String) require("base_pkg");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public String getEnterId() {
        try {
            return (String) require("enterId");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public String getEnterMod() {
        try {
            return (String) require("enterMod");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    /**
     * Neither enterMod2 nor goback has a setter in this class, so these keys are only read here.
     */
    public String getEnterMod2() {
        try {
            return (String) require("enterMod2");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public String getExtModule() {
        try {
            return (String) require("Ext-Module");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public String getGoback() {
        try {
            return (String) require("goback");
        } catch (ParamNotFoundException e) {
            return "";
        }
    }

    public BaseParams setBasePkg(String value) {
        return (BaseParams) put("base_pkg", value);
    }

    public BaseParams setEnterId(String value) {
        return (BaseParams) put("enterId", value);
    }

    public BaseParams setEnterMod(String value) {
        return (BaseParams) put("enterMod", value);
    }

    /**
     * Writes under the exact key "Ext-Module", with its case and hyphen, which is the same key
     * getExtModule reads.
     */
    public BaseParams setExtModule(String value) {
        return (BaseParams) put("Ext-Module", value);
    }
}
