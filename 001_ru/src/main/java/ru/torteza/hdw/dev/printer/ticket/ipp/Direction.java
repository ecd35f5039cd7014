/*
 * Four directions, each bound by Gson to a lowercase JSON name and holding an angle in radians,
 * from 0 for east to 3π/2 for north.
 */
package ru.torteza.hdw.dev.printer.ticket.ipp;

import com.google.gson.annotations.SerializedName;

public enum Direction {
    @SerializedName("east")
    EAST(0),
    @SerializedName("south")
    SOUTH(Math.PI / 2),
    @SerializedName("west")
    WEST(Math.PI),
    @SerializedName("north")
    NORTH(3 * Math.PI / 2);

    private double angle;

    Direction(double angle) {
        this.angle = angle;
    }

    double getAngle() {
        return angle;
    }
}
