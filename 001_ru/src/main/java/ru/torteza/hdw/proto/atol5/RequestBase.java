/*
 * Base for request parts; each subclass passes its JSON "type" value.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.annotations.SerializedName;

abstract class RequestBase {
    @SerializedName("type")
    private final String type;

    public RequestBase(String type) {
        this.type = type;
    }
}
