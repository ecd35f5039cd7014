/*
 * Pairs a resource bundle with a format string. Both are required, and the constructor rejects a
 * null for either with IllegalArgumentException; neither can be changed afterwards.
 */
package ru.torteza.hdw;

import java.util.ResourceBundle;

class BundleHolder {

    private ResourceBundle bundle;
    private String format;

    public BundleHolder(ResourceBundle bundle, String format) {
        if (bundle == null){
            throw new IllegalArgumentException("ResourceBundle is null");
        }
        if (format == null){
            throw new IllegalArgumentException("Format is null");
        }
        this.bundle = bundle;
        this.format = format;
    }


    public ResourceBundle getBundle() {
        return bundle;
    }

    public String getFormat() {
        return format;
    }


}
