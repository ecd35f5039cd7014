/*
 * Holds no state; BitmapConverter methods take it as a parameter, and ImageConverter passes null.
 */
package ru.torteza.hdw.dev.printer.pos.img;

public class ImageSettings {  
}
