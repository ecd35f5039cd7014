/*
 * Marks a per-code absolute axis handed out by EventDevice.getAbsAxis.
 */
package com.alneria.input.evdev;

interface AbsAxis {

}
