/*
 * Loads template text for a printer class from two places: an editable file under res/templates/
 * and a copy bundled on the class path, each in a folder named by DeviceClassNames.getShortCode.
 * TemplateEngine.readTemplates calls both and sets the order in which they are tried.
 */
package pro.obvarel.daemon.template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.DeviceClassNames;
import ru.torteza.daemon.files.FileUtils2;

class TemplateExtractor {

    private final static Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.template.TemplateExctractor");

    private TemplateExtractor() {
        // static only
    }

    /**
     * Returns null instead of throwing when the file cannot be read, which readTemplates treats as
     * no candidate. The log line records the path, readability and size.
     */
    static String readFromFile(int printerClass, String file) throws IOException {
        File tmpl = FileUtils2.getFile("res/templates/", DeviceClassNames.getShortCode(printerClass) + "/" + file);
        log.info("Try to read template from file: {}, can read={}, size={}", tmpl, tmpl.canRead(), tmpl.length());
        return tmpl.canRead() ? FileUtils2.readText(tmpl) : null;
    }

    /**
     * Unlike readFromFile, a missing resource raises IOException.
     */
    static String readFromResource(int printerClass, String file) throws IOException {
        String code = DeviceClassNames.getShortCode(printerClass);
        InputStream is = null;
        try {
            String resource = null;
            if (is == null) {
                resource = "/pro/obvarel/daemon/template/" + code + "/" + file;
                is = openResource(resource);
            }
            if (is == null) {
                throw new IOException("Template " + resource + "is not found");
            }
            return FileUtils2.readText(is);
        } finally {
            // Closes the stream whether reading succeeds or fails.
            IOUtils.closeQuietly(is);
        }
    }

    private static InputStream openResource(String resource) {
        log.info("Try to load template from jar: {}", resource);
        InputStream result = TemplateExtractor.class.getResourceAsStream(resource);
        log.info(result != null ? "Success" : "Error");
        return result;
    }
}
