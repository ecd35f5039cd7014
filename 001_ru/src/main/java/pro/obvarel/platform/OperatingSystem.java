/*
 * Classifies the running operating system from the os.name system property.
 */
package pro.obvarel.platform;

import java.util.Locale;

public final class OperatingSystem {

    public enum Type {
        UNKNOWN(0),
        LINUX(1),
        WINDOWS(2);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Possible value = {LINUX, WINDOWS, UNKNOWN}
     *
     * @return current operation system type
     */
    public static Type getType() {
        final String osName = System.getProperty("os.name");
        if (osName != null) {
            // Lowercasing with Locale.ENGLISH keeps the match independent of the default locale.
            // Windows is tested first, and a null property or a name such as "Mac OS X" gives
            // UNKNOWN.
            if (osName.toLowerCase(Locale.ENGLISH).contains("windows")) {
                return Type.WINDOWS;
            }
            if (osName.toLowerCase(Locale.ENGLISH).contains("linux")) {
                return Type.LINUX;
            }
        }
        return Type.UNKNOWN;
    }
}
