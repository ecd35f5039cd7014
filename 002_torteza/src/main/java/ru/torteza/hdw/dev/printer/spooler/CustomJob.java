/*
 * Immutable holder for one print request: a data map, a locale and a template string, none of
 * which may be null.
 */
package ru.torteza.hdw.dev.printer.spooler;

import java.util.Locale;
import java.util.Map;

/**
 * Задача для печати.
 */
public class CustomJob {
    private final Map<String, Object> data;
    private final Locale locale;
    private final String template;

    public CustomJob(Map<String, Object> data, Locale locale, String template) {
        // Each argument is checked at construction, so the getters never return null.
        if (data == null) throw new NullPointerException("data");
        if (locale == null) throw new NullPointerException("locale");
        if (template == null) throw new NullPointerException("template");
        
        // The caller's map is stored by reference, so later changes to it show through getData.
        this.data = data;
        this.locale = locale;
        this.template = template;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        return "CustomJob{" + "data=" + data + ", locale=" + locale + ", template='" + template + '\'' + '}';
    }
}
