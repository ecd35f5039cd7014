/*
 * Stand-in for the engine class of the document recognition SDK (the native engine is not
 * available here). It opens no engine: the configuration bundle must exist, sessions keep the
 * document types they are given, and recognition finds no fields.
 */
package biz.garretec.smartid.swig;

public class a {
    public a(String bundlePath) {
        if (bundlePath == null || !new java.io.File(bundlePath).exists()) {
            throw new RuntimeException("Configuration bundle is not found: " + bundlePath);
        }
    }

    /** Core version. */
    public static String a() {
        return "stand-in";
    }

    /** Interface version. */
    public static String b() {
        return "stand-in";
    }

    /** Releases the engine. */
    public void c() {
    }

    /** Creates session settings. */
    public d d() {
        return new d();
    }

    /** Spawns a recognition session with the settings. */
    public c a(d settings) {
        return new c();
    }
}
