/*
 * Makes the two charsets SL857 and SL857R available through the JDK charset provider mechanism.
 * Both are built once in the constructor and stored by their canonical name. charsets iterates
 * those stored instances, and charsetForName is a plain map lookup.
 */
package ru.torteza.hdw.charset;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CharsetProvider extends java.nio.charset.spi.CharsetProvider {

    private final Map<String, Charset> map = new HashMap<>();

    public CharsetProvider() {
        add(new Sl857Charset());
        add(new Sl857RCharset());
    }

    @Override
    public Iterator<Charset> charsets() {
        return map.values().iterator();
    }

    @Override
    public Charset charsetForName(final String charsetName) {
        return map.get(charsetName);
    }

    private void add(final Charset charset) {
        map.put(charset.name(), charset);
    }


}
