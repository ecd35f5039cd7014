/*
 * Renders a print template with Velocity and turns the result into printable pages. process merges
 * the caller's data with environment values and attaches InvalidReferenceHandler and
 * ReferenceFormatter. It then tries each candidate text from readTemplates in turn until one
 * evaluates without an exception. The output goes through formatLines, which applies page-width
 * directives, rule lines and ↔ spacers, and is split into pages at "@split". Listeners in the
 * static set hear about reference problems through notifyListeners and about evaluation failures
 * through onError.
 */
package pro.obvarel.daemon.template;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.event.EventCartridge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import ru.torteza.daemon.diagnostics.ErrorTracker;

public final class TemplateEngine {

    private final static Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.template.TemplateEngine");

    /**
     * Shared by every call to process and by InvalidReferenceHandler. Being a set, adding an equal
     * listener twice keeps one entry, and this class offers no way to remove one.
     */
    private final static Set<VelocityListener> listeners = new HashSet<>();

    public static void addListener(VelocityListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("VelocityListener is null");
        }
        listeners.add(listener);
    }

    /**
     * Returns one string per page. If no candidate evaluates, or none was found, it returns the
     * single page "template error" instead of throwing.
     */
    public static String[] process(TemplateDescriptor descriptor, Map<String, Object> data) {
        if (descriptor == null) {
            throw new IllegalArgumentException("Template is null");
        }
        // The TreeMap keeps logged keys sorted. Environment values are put after the caller's
        // data, so a data key such as now or utils is overwritten.
        final Map<String, Object> context = new TreeMap<>();
        if (data != null) {
            context.putAll(data);
        }
        addEnvironment(context);
        log.info("Process template: {}", descriptor);
        log.info("Environment data:");
        for (Map.Entry<String, Object> entry : context.entrySet()) {
            log.info("    {}: {}", entry.getKey(), entry.getValue());
        }
        log.info("\n");
        final VelocityContext velocityContext = new VelocityContext(context);
        final EventCartridge ec = new EventCartridge();
        ec.addEventHandler(new InvalidReferenceHandler(descriptor.getTemplate()));
        ec.addReferenceInsertionEventHandler(new ReferenceFormatter());
        ec.attachToContext(velocityContext);
        // Candidates come in priority order: the selected file, the default file, then the bundled
        // default.
        List<String> templates = readTemplates(descriptor);
        for (String template : templates) {
            try {
                StringWriter writer = new StringWriter();
                Velocity.evaluate(velocityContext, writer, "", template);
                // The first successful candidate wins. Trimming drops surrounding blank lines
                // before formatting, and each "@split" marker starts a new page.
                return formatLines(writer.toString().trim()).split("@split");
            } catch (Exception ex) {
                log.error("Error on process template", ex);
                listeners.forEach(listener -> listener.onError(descriptor.getTemplate(), ex));
                ErrorTracker.reportOnce(ex.getMessage());
            }
        }
        return new String[]{"template error"};
    }

    /**
     * The list may hold up to three entries, or none. Unreadable or blank files and file read
     * errors add nothing, and a missing bundled resource is silently skipped.
     */
    private static List<String> readTemplates(TemplateDescriptor descriptor) {
        List<String> result = new LinkedList<>();
        if (descriptor.getTemplate() != null && !descriptor.getTemplate().isBlank()) {
            try {
                String template = TemplateExtractor.readFromFile(descriptor.getPrinterClass(), descriptor.getTemplate());
                if (template != null && !template.isBlank()) {
                    result.add(template);
                }
            } catch (IOException ex) {
                log.error("Error on read file", ex);
            }
        }
        // Skipped when not customized, because the default name equals the template name already
        // tried.
        if (descriptor.isCustomized()) {
            try {
                String template = TemplateExtractor.readFromFile(descriptor.getPrinterClass(), descriptor.getDefaultTemplate());
                if (template != null && !template.isBlank()) {
                    result.add(template);
                }
            } catch (IOException ex) {
                log.error("Error on read file", ex);
            }
        }
        try {
            result.add(TemplateExtractor.readFromResource(descriptor.getPrinterClass(), descriptor.getDefaultTemplate()));
        } catch (IOException ex) {
            // ignore
        }
        return result;
    }

    /**
     * Makes now, point, organization, support, df and utils available to every template under
     * those keys.
     */
    private static void addEnvironment(Map<String, Object> context) {
        context.put("now", new Date());
        context.put("point", Services.getReferences().getReferences().getPoint());
        context.put("organization", Services.getReferences().getReferences().getOrganization());
        context.put("support", Services.getReferences().getReferences().getSupport());
        context.put("df", new SimpleDateFormat());
        context.put("utils", new Utils());
    }

    static String formatLines(String template) {
        int pageWidth = 40;
        StringBuilder builder = new StringBuilder();
        for (String s : template.split("\n")) {
            if (s.startsWith("@pw") && s.matches("@pw\\d{2}")) {
                pageWidth = Integer.parseInt(s.substring(3));
            } else {
                builder.append(formatLine(s, pageWidth)).append('\n');
            }
        }
        return builder.toString();
    }

    /**
     * A line holding only ⚌ or ⚋ becomes a full-width rule of = or -. Lines containing ↔ are
     * aligned, and any other line passes through unchanged.
     */
    private static String formatLine(String str, int pageWidth) {
        if ("⚌".equals(str)) {
            return fill('=', pageWidth);
        } else if ("⚋".equals(str)) {
            return fill('-', pageWidth);
        } else if (str.contains("↔")) {
            return alignSpacer(str, pageWidth);
        } else {
            return str;
        }
    }

    static String fill(char symbol, int count) {
        return String.valueOf(symbol).repeat(count);
    }

    static String alignSpacer(String line, int pageWidth) {
        if (!line.contains("↔")) {
            return line;
        }
        // Lines already at or past the width keep a single space per ↔.
        if (line.length() >= pageWidth) {
            return line.replaceAll("↔", " ");
        }
        int spacerCount = 0;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '↔') {
                spacerCount += 1;
            }
        }
        // The marker itself counts as one character, hence the +1. For example, "ab↔cd" at width
        // 10 gets 6 spaces and ends up exactly 10 long.
        if (spacerCount == 1) {
            return line.replace("↔", fill(' ', pageWidth - line.length() + 1));
        }
        // Free space is shared out with the rounded-up share first. For "a↔b↔c" at width 10, left
        // is 7 and padding is 4, so the gaps get 4 and then 3 spaces.
        int left = pageWidth - line.length() + spacerCount;
        int padding = (left / spacerCount) + (left % spacerCount == 0 ? 0 : 1);
        String result = line;
        for (int i = 0; i < spacerCount; i++) {
            result = result.replaceFirst("↔", fill(' ', Math.max(0, Math.min(left, padding))));
            left -= padding;
        }
        return result;
    }

    /**
     * Called by InvalidReferenceHandler while a template is being evaluated.
     */
    static void notifyListeners(String template, String message) {
        listeners.forEach(listener -> listener.onProcessed(template, message));
    }
}
