/*
 * A two-value holder whose fields set overwrites together. equals accepts only androidx Pair
 * objects and compares them element by element, and the hash combines both element hashes.
 */
package animation.data;

import androidx.core.util.Pair;

/**
 * Represents a mutable pair of two objects.
 */
public class MutablePair {

    Object first;
    Object second;

    private static boolean objectsEqual(Object a, Object b) {
        // True for the same reference, including both null; otherwise a.equals(b) decides, and a
        // null a against a non-null b gives false.
        return a == b || (a != null && a.equals(b));
    }


    public void set(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair p = (Pair) o;
        return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }


    @Override
    public int hashCode() {
        // Null counts as 0; e.g. hashes 6 and 3 give 6 ^ 3 = 5, and swapping the two values gives
        // the same hash.
        return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
    }


    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
