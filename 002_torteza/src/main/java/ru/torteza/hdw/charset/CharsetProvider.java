/*
 * Registers the two custom charsets with the Java charset service under their canonical names.
 * Lookups are exact map matches, so a name in another letter case gets null.
 */
package ru.torteza.hdw.charset;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CharsetProvider extends java.nio.charset.spi.CharsetProvider {
	private final Map<String, Charset> map = new HashMap<>();
	
	public CharsetProvider() {
		add(new SL857());
		add(new SL857R());
	}
	
	@Override
	public Iterator<Charset> charsets() {
		return map.values().iterator();
	}
	
	@Override
	public Charset charsetForName(String charsetName) {
		return map.get(charsetName);
	}
	
	private void add(Charset cs) {
		map.put(cs.name(), cs);
	}
}
