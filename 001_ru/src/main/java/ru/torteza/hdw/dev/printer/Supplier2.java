/*
 * Holds a supplier's tax number, name and phone set, with Gson names matching the field names.
 */
package ru.torteza.hdw.dev.printer;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class Supplier2 {

    @SerializedName("taxNumber") private final String taxNumber;
    @SerializedName("name") private final String name;
    @SerializedName("phones") private final Set<String> phones;

    /**
     * The phone set reference is stored as passed, so later changes by the caller show through
     * getPhones.
     */
    public Supplier2(String taxNumber, String name, Set<String> phones) {
        this.taxNumber = taxNumber;
        this.name = name;
        this.phones = phones;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPhones() {
        return phones;
    }

    @Override
    public String toString() {
        // The label reads "Supplier", not the class name, and a null phones set prints as "null".
        return "Supplier{" +
                "taxNumber='" + taxNumber + '\'' +
                ", name='" + name + '\'' +
                ", phones=" + phones +
                '}';
    }

}
