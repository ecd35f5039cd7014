/*
 * Wraps a string map as an attribute set, keeping the given reference or substituting an empty
 * HashMap for null.
 */
package pro.obvarel.model2.attribute;

import java.util.HashMap;
import java.util.Map;

import lombok.ToString;

@ToString
public class MapAttributeSet extends AbstractAttributeSet {
	
	private final Map<String, String> map;
	
	public MapAttributeSet(final Map<String, String> map) {
		this.map = map != null ? map : new HashMap<>();
	}
}
