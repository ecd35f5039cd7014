/*
 * Holds one e-card field's name, its raw, formatted and standardized string forms and an optional
 * image, as filled by ArScannerApi.extractEcardFields. Only name and image have getters; the
 * string forms surface through toString for logging.
 */
package ru.torteza.hardware.scanner.adaptiverecognition;

import Pr22.Imaging.RawImage;

public class ECardField {
    private String name;
    private String value;
    private String formattedValue;
    private String standardizedValue;
    private RawImage image;

    public ECardField(String name, String value, String formattedValue, String standardizedValue, RawImage image) {
        this.name = name;
        this.value = value;
        this.formattedValue = formattedValue;
        this.standardizedValue = standardizedValue;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the SDK returned no image for this field.
     */
    public RawImage getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "ECardField{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", formattedValue='" + formattedValue + '\'' +
                ", standardizedValue='" + standardizedValue + '\'' +
                ", image=" + image +
                '}';
    }
}
