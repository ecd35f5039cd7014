/*
 * Gson-mapped envelope whose "data" member holds the typed payload, such as PaySaleResult in
 * PaxApi.sale.
 */
package ru.torteza.pos.pax;

import com.google.gson.annotations.SerializedName;

class PaxResult <T>{

    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PaxResult{" +
            "data=" + data +
            '}';
    }

}
