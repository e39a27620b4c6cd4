/*
 * One method that returns the object to log, so a lambda can supply it.
 */
package track;

/**
 * A log message built only when the line is written.
 */
public interface MessageSupplier {
    Object get();
}
