/*
 * Base for XML configuration sections. A subclass names its group and element, reads its element
 * in parce and builds it in generate, using the helpers here for option child elements.
 * readOptions collects an element's options into a map in one pass, and the typed read helpers
 * then take values from that map. They either fall back to a default or, for a required int, throw
 * ParceException.
 */
package ru.torteza.config;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Секция XML конфигурации: элемент с именем {@link #getKey()} в группе {@link #getGroup()}.
 * Опции хранятся дочерними элементами вида &lt;option key="..." value="..."/&gt;.
 */
public abstract class BaseSection {

    /**
     * The same element and attribute names are used by readOptions and writeOption, so options
     * written by generate are read back by parce.
     */
    private static final String OPTION = "option";
    private static final String OPTION_KEY = "key";
    private static final String OPTION_VALUE = "value";

    public abstract String getGroup();

    public abstract String getKey();

    public abstract void parce(Element element) throws ParceException;

    public abstract Node generate(Document doc);

    /**
     * Reads the direct option children; a repeated key keeps its last value.
     */
    protected Map<String, String> readOptions(Element element) {
        Map<String, String> options = new HashMap<>();
        // Whitespace text nodes between elements are among the children too; the Element check
        // skips them.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && OPTION.equals(node.getNodeName())) {
                Element option = (Element) node;
                // DOM getAttribute returns an empty string for a missing attribute, so an option
                // without value is stored as "", which readInt and readBoolean treat as unset.
                options.put(option.getAttribute(OPTION_KEY), option.getAttribute(OPTION_VALUE));
            }
        }
        return options;
    }

    protected void writeOption(Document doc, Element root, String key, String value) {
        Element option = doc.createElement(OPTION);
        option.setAttribute(OPTION_KEY, key);
        option.setAttribute(OPTION_VALUE, value);
        root.appendChild(option);
    }

    protected void writeOption(Document doc, Element root, String key, int value) {
        writeOption(doc, root, key, Integer.toString(value));
    }

    /**
     * The option is required: a missing or non-numeric value is a ParceException.
     */
    protected int readInt(Map<String, String> options, String key) throws ParceException {
        String value = options.get(key);
        // A blank or whitespace-only value counts as not set; a value of " 7 " parses to 7 after
        // trimming.
        if (value == null || value.trim().isEmpty()) {
            throw new ParceException("Option '" + key + "' is not set");
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // A value such as "7a" becomes a ParceException that wraps the NumberFormatException.
            throw new ParceException(e);
        }
    }

    /**
     * A blank or missing value gives def, but a value that is not a number throws the unchecked
     * NumberFormatException, not ParceException.
     */
    protected int readInt(Map<String, String> options, String key, int def) {
        String value = options.get(key);
        return value == null || value.trim().isEmpty() ? def : Integer.parseInt(value.trim());
    }

    protected boolean readBoolean(Map<String, String> options, String key, boolean def) {
        return readBoolean(options.get(key), def);
    }

    protected boolean readBoolean(String value, boolean def) {
        // Boolean.parseBoolean is true only for "true" in any case, so "yes" or "1" reads as
        // false, not as the default.
        return value == null || value.trim().isEmpty() ? def : Boolean.parseBoolean(value.trim());
    }

    /**
     * Only a missing key gives the default; an empty value is returned as it is, unlike in readInt
     * and readBoolean.
     */
    protected String readString(Map<String, String> options, String key, String def) {
        String value = options.get(key);
        return value == null ? def : value;
    }
}
