/*
 * Adds a numeric id to the base parameters, read as a long, with -1 standing for an absent or
 * unparsable value.
 */
package app.params;

import exceptions.ParamNotFoundException;

import java.util.Map;

public class IdParams extends BaseParams {

    protected IdParams(Map map) {
        super(map);
    }

    public static IdParams create(Map map) {
        return new IdParams(map);
    }

    public long getId() {
        // Example: an id of "42" or 42 gives 42, while "abc" makes getLong throw
        // ParamNotFoundException, so -1 is kept.
        long l = -1L;
        try {
            long parsed = getLong("id");
            l = parsed;
        } catch (ParamNotFoundException | NumberFormatException e) {
        }
        return l;
    }
}
