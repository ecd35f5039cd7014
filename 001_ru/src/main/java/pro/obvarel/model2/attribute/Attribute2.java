/*
 * Wraps one string value; DataAtomDto.asAttribute builds it from an atom's value.
 */
package pro.obvarel.model2.attribute;

public class Attribute2 {
	
	private final String value;
	
	public Attribute2(final String value) {
		this.value = value;
	}
}
