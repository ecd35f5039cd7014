/*
 * Guesses a file's MIME type with Files.probeContentType and returns "text/plain" whenever it
 * cannot. That happens for a null file, for an IOException (logged with the file name) or for a
 * null probe result. The constructor throws, so the class is used only through its static method.
 */
package pro.obvarel.client.rest.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MediaTypes {
  private static final Logger logger = LoggerFactory.getLogger(MediaTypes.class);

  public static String getMediaType(File file) {
    if (file == null) {
      logger.error("Error get media type, file is null");
      return "text/plain";
    }

    try {
      String mediaType = Files.probeContentType(file.toPath());
      // probeContentType returns null when the type cannot be determined
      return mediaType != null ? mediaType : "text/plain";
    } catch (IOException e) {
      logger.error("Error get media type [file_name = '{}']", file.getName(), e);
      return "text/plain";
    }
  }

  private MediaTypes() {
    throw new UnsupportedOperationException();
  }
}
