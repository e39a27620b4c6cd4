/*
 * Base class of every params view: it holds a caller-supplied Map only through a WeakReference and
 * offers typed reads and chaining writes on it. require is the single lookup that the typed
 * getters build on. getBoolean, getFloat, getInt and getLong convert Number or String values and
 * report every failure as ParamNotFoundException. Because the reference is weak, the caller must
 * keep the map strongly reachable while the view is in use; after collection, reads return null or
 * throw and writes are ignored.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class WeakMapParams {

    protected WeakReference mapRef;

    /**
     * Several views may wrap the same map, so a value set through one view is visible through the
     * others.
     */
    protected WeakMapParams(Map map) {
        this.mapRef = new WeakReference(map);
    }

    // Returns null once the backing map is gone; throws when the key has no value.
    public final Object require(String key) throws ParamNotFoundException {
        if (this.mapRef != null) {
            Map map = (Map) this.mapRef.get();
            if (map == null)
                return null;
            Object object = map.get(key);
            if (object == null)
                throw new ParamNotFoundException(key);
            return object;
        }
        return null;
    }

    /**
     * Catching Throwable also swallows the ParamNotFoundException from require, and a null result
     * from a collected map skips both branches; both cases end in a fresh ParamNotFoundException
     * for the key.
     */
    public final boolean getBoolean(String key) throws ParamNotFoundException {
        try {
            Object object = require(key);
            if (object != null) {
                if (object instanceof Boolean) {
                    return (Boolean) object;
                } else {
                    // Boolean.parseBoolean never throws: "TRUE" gives true, and anything else,
                    // including "1", gives false.
                    return Boolean.parseBoolean(object.toString());
                }
            }
        } catch (Throwable e) {
        }
        throw new ParamNotFoundException(key);
    }

    /**
     * A Number is narrowed with floatValue; strings such as "1.5" or "NaN" parse, and anything
     * Float.parseFloat rejects becomes ParamNotFoundException.
     */
    public final float getFloat(String key) throws ParamNotFoundException {
        try {
            Object object = require(key);
            if (object != null) {
                if (object instanceof Number) {
                    return ((Number) object).floatValue();
                } else {
                    return Float.parseFloat(object.toString());
                }
            }
        } catch (Throwable e) {
        }
        throw new ParamNotFoundException(key);
    }

    /**
     * A Number is truncated by intValue, so 3.9 gives 3 and a Long above Integer.MAX_VALUE wraps.
     * A String must be a plain integer, so "3.9" fails to parse and is reported as
     * ParamNotFoundException.
     */
    public final int getInt(String key) throws ParamNotFoundException {
        try {
            Object object = require(key);
            if (object != null) {
                if (object instanceof Number) {
                    return ((Number) object).intValue();
                } else {
                    return Integer.parseInt(object.toString());
                }
            }
        } catch (Throwable e) {
        }
        throw new ParamNotFoundException(key);
    }

    /**
     * Same rules as getInt with the long range: "42" gives 42, and "4.2" ends in
     * ParamNotFoundException.
     */
    public final long getLong(String key) throws ParamNotFoundException {
        try {
            Object object = require(key);
            if (object != null) {
                if (object instanceof Number) {
                    return ((Number) object).longValue();
                } else {
                    return Long.parseLong(object.toString());
                }
            }
        } catch (Throwable e) {
        }
        throw new ParamNotFoundException(key);
    }

    // Copies all entries except the URI parts scheme, host and path.
    public final Map copyExtras() {
        // Always builds a new HashMap, empty when the map has been collected, so callers can
        // change the result without touching the shared map.
        HashMap hashMap = new HashMap();
        if (this.mapRef != null) {
            Map map = (Map) this.mapRef.get();
            if (map != null) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (!entry.getKey().equals("scheme") && !entry.getKey().equals("host") && !entry.getKey().equals("path"))
                        hashMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return hashMap;
    }

    /**
     * Returns this even when the write is dropped, which lets subclasses cast the result back to
     * their own type. A null value is stored but later read as missing by require.
     */
    public final WeakMapParams put(String key, Object value) {
        if (this.mapRef != null) {
            Map map = (Map) this.mapRef.get();
            if (map != null)
                map.put(key, value);
        }
        return this;
    }

    /**
     * Example: a map holding a=1 and b=null prints "[a:1][b:null]", in the map's iteration order;
     * a collected map prints an empty string.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.mapRef != null) {
            Map map = (Map) this.mapRef.get();
            if (map != null)
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    stringBuilder.append("[");
                    stringBuilder.append((String) entry.getKey());
                    stringBuilder.append(":");
                    stringBuilder.append(String.valueOf(entry.getValue()));
                    stringBuilder.append("]");
                }
        }
        return stringBuilder.toString();
    }
}
