/*
 * Reads version, revision and build date once, in the static initializer, from a
 * version.properties resource resolved relative to this class's package. The static getters serve
 * the results. A missing resource or a read error leaves the Properties empty, so each value falls
 * back to its built-in default.
 */
package pro.obvarel.daemon;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class BuildInfo {

    private static String version;
    private static String revision;
    private static Date buildDate;

    static {
        Properties props = new Properties();
        try (InputStream is = BuildInfo.class.getResourceAsStream("version.properties")) {
            if (null != is) {
                props.load(is);
            }
        } catch (IOException e) {
            // ignore
        }
        version = props.getProperty("version", "1.0.0");
        revision = props.getProperty("revision", "555");
        SimpleDateFormat defaultFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        try {
            // The build value must match the dd.MM.yyyy HH:mm:ss pattern; if parsing fails,
            // buildDate stays null and getBuildDate returns null.
            buildDate = defaultFormatter.parse(props.getProperty("build", "31.05.1981 06:10:15"));
        } catch (ParseException e) {
            // ignore
        }
    }

    private BuildInfo() {
    }

    public static String getVersion() {
        return version;
    }

    public static String getRevision() {
        return revision;
    }

    public static Date getBuildDate() {
        return buildDate;
    }
}
