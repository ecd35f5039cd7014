/*
 * Stand-in for the recognition session of the document recognition SDK. Without the native
 * engine nothing is recognized: a readable image gives a result with no fields.
 */
package biz.garretec.smartid.swig;

public class c {

    /** Processes the image file. */
    public b a(String imagePath) {
        if (imagePath == null || !new java.io.File(imagePath).canRead()) {
            throw new RuntimeException("Image is not readable: " + imagePath);
        }
        return new b();
    }

    /** Releases the session. */
    public void a() {
    }
}
