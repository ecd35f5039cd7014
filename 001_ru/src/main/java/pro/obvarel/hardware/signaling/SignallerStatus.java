/*
 * Immutable signaller state wrapping one of four Status values, each tied to an AWT colour. The
 * constructor rejects null, so getStatus never returns null.
 */
package pro.obvarel.hardware.signaling;

import java.awt.Color;

/**
 * Модель состояния сигнальной стойки
 */
public class SignallerStatus {

    private final Status status;

    public enum Status {
        NEUTRAL(Color.GREEN),
        BUSY(Color.ORANGE),
        ATTENTION(Color.RED),
        /**
         * MALFUNCTION uses a colour built from explicit RGB components instead of a predefined
         * Color constant.
         */
        MALFUNCTION(new Color(176,5,171));

        private final Color color;

        Status(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return this.color;
        }
    }

    public SignallerStatus(Status status) {
        if (status == null){
            throw new IllegalArgumentException("Status is null");
        }
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "SignallerStatus{" +
                "status=" + status +
                '}';
    }
}
