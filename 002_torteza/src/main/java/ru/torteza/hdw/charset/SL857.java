/*
 * Defines the SL857 charset with no aliases. Its coders use the table Loader caches under that
 * name, so all SL857 instances share one Mapping.
 */
package ru.torteza.hdw.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

class SL857 extends Charset {
	private static final String CH_NAME = "SL857";
	private final Mapping map = Loader.getMapping(CH_NAME);

	public SL857() {
		super(CH_NAME, null);
	}

	@Override
	public boolean contains(Charset cs) {
		return cs instanceof SL857;
	}

	@Override
	public CharsetDecoder newDecoder() {
		// 1f - 3 / 10f is 0.7 average chars per byte, with at most one char per byte.
		return new MappingDecoder(this, map.getDecodeMap(), 1f - 3 / 10f, 1f);
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new SimpleEncoder(this, map.getEncodeMap(), 1f, 1f);
	}
}
