/*
 * Stand-in for the passport reader SDK (Pr22.Events.ImageEventArgs). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Events;

import Pr22.Imaging.Light;

public class ImageEventArgs {
    public final int page;
    public final Light light;

    public ImageEventArgs(int page, Light light) {
        this.page = page;
        this.light = light;
    }
}
