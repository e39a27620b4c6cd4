/*
 * A checked exception whose message names the missing parameter's key.
 */
package exceptions;

/**
 * A parameter that a request needs is missing.
 */
public class ParamNotFoundException extends Exception {
    public ParamNotFoundException(String key) {
        super("param not found: " + key);
    }
}
