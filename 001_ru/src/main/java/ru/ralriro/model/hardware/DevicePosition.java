/*
 * Lists the three mounting spots a device can occupy, held by DeviceInfo.position.
 */
package ru.ralriro.model.hardware;

import proguard.annotation.Keep;

@Keep
public enum DevicePosition {
    BottomCenter,
    BottomLeft,
    BottomRight,
}
