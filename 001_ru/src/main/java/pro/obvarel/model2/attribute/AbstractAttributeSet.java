/*
 * Empty abstract base for AttributeSet implementations; MapAttributeSet extends it.
 */
package pro.obvarel.model2.attribute;

public abstract class AbstractAttributeSet implements AttributeSet {
}
