package util;

/**
 * The code keeps the names of the id services hidden; they are not decoded here. decode hands the
 * text back as it stands, so a lookup by that name finds no such service and the callers take
 * their "not installed" path.
 */
public final class StringUtil {
    /**
     * Returns the argument unchanged; null gives null.
     */
    public static String decode(String hidden) {
        return hidden;
    }
}
