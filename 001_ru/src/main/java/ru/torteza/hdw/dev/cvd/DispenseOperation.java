package ru.torteza.hdw.dev.cvd;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

@Keep
@KeepClassMembers
@KeepGettersSetters
public interface DispenseOperation {

    void onBarcode(String barcode);
    void onState(State state);

    /**
     * What the device does with a card the client did not take in time.
     */
    enum TimeoutAction {
        Noting, // nothing happens
        Capture, // the card is captured
        ThrowAway // the card is thrown away
    }

    /**
     * Serialized names equal the constant names; renaming a constant keeps the JSON value.
     */
    enum State {
        @SerializedName("CardIssued") CardIssued,
        @SerializedName("CardTaken") CardTaken,
        @SerializedName("CardCapture") CardCapture,
        @SerializedName("Failure") Failure
    }

}
