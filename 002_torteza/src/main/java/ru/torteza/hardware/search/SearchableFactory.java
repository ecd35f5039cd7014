package ru.torteza.hardware.search;

import java.util.Locale;

public class SearchableFactory {

    private SearchableFactory() {
    }

    /**
     * Loads a class by convention, with both parts lower-cased, e.g. ("Printer", "X1") loads
     * ru.torteza.hardware.printer.x1.search.Searchable. Any failure, including a null argument,
     * gives null.
     */
    public static Searchable create(String cathegory, String type) {
        if (type != null && cathegory!=null) {
            String pkg="ru.torteza.hardware." + cathegory.toLowerCase(Locale.ENGLISH)
                        + "." + type.toLowerCase(Locale.ENGLISH) + ".search.Searchable";
            try {
                Class cl= Class.forName(pkg);
                return (Searchable) cl.newInstance();
            } catch (ClassNotFoundException ex) {
                return null;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
}
