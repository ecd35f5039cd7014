/*
 * Immutable choice of template for a printer class: the selected template name and the default it
 * falls back to. TemplateEngine tries the selected name first and the default after it.
 */
package pro.obvarel.daemon.template;

import java.util.Objects;

public class TemplateDescriptor {

    private final int printerClass;
    private final String template;
    private final String defaultTemplate;

    /**
     * With a single name both fields are equal, so isCustomized is false and only one file name is
     * tried.
     */
    public TemplateDescriptor(int printerClass, String template) {
        this(printerClass, template, template);
    }

    public TemplateDescriptor(int printerClass, String template, String defaultTemplate) {
        // Null names are rejected here, and the fields are final, so later reads never see a null
        // name.
        if (template == null) {
            throw new IllegalArgumentException("Illegal template name");
        }
        if (defaultTemplate == null) {
            throw new IllegalArgumentException("Illegal default template name");
        }
        this.printerClass = printerClass;
        this.template = template;
        this.defaultTemplate = defaultTemplate;
    }

    public int getPrinterClass() {
        return printerClass;
    }

    public String getTemplate() {
        return template;
    }

    public String getDefaultTemplate() {
        return defaultTemplate;
    }

    /**
     * True when a separately named template was chosen, which makes readTemplates also look for
     * the default file.
     */
    public boolean isCustomized() {
        return !Objects.equals(template, defaultTemplate);
    }

    @Override
    public String toString() {
        return "Template{" +
                "printerClass=" + printerClass +
                ", template='" + template + '\'' +
                ", defaultTemplate='" + defaultTemplate + '\'' +
                '}';
    }
}
