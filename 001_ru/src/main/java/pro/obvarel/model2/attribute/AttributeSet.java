/*
 * Marker interface with no methods, returned by DataMoleculeDto for additional attributes.
 */
package pro.obvarel.model2.attribute;

public interface AttributeSet {

}
