/*
 * Native library calls it with an id, a data pointer and a code, and gets an int back.
 */
package ru.torteza.pos.upos3.ntv;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

import proguard.annotation.Keep;

@Keep
public interface PilotNtCallback extends Callback {
    int callback(int pendID, Pointer pInData, int DataCode);
}
