/*
 * Charset named "SL857R" with no aliases, backed by the mapping MappingCache loads from
 * res/SL857R.map. Each call to newDecoder or newEncoder creates a fresh coder over the same cached
 * maps, and contains accepts only instances of this class.
 */
package ru.torteza.hdw.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

class Sl857RCharset extends Charset {

    private final Mapping mapping;

    public Sl857RCharset() {
        super("SL857R", null);
        this.mapping = MappingCache.getMapping("SL857R");
    }

    public boolean contains(final Charset cs) {
        return cs instanceof Sl857RCharset;
    }

    public CharsetDecoder newDecoder() {
        return new MappingDecoder(this, mapping.getDecodeMap(), 0.7f, 1.0f );
    }

    public CharsetEncoder newEncoder() {
        return new MappingEncoder(this, mapping.getEncodeMap(), 1.0f, 1.0f);
    }
}
