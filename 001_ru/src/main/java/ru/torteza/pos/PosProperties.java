/*
 * Immutable description of a POS model: its model code, supported card types, business-day close
 * time and a position number. Every check runs in the constructor, which throws
 * IllegalArgumentException on the first bad value.
 */
package ru.torteza.pos;

public class PosProperties {
    private final String modelCode;
    private final boolean contact;
    private final boolean contactless;
    private final int closeDayTime;
    private final int position;

    public PosProperties(String modelCode, boolean contact, boolean contactless, int closeDayTime, int position) {
        if (modelCode == null || modelCode.isEmpty()) {
            throw new IllegalArgumentException("Model code is null or empty");
        }
        // At least one of contact and contactless must be true; false with false is rejected.
        if (!contact && !contactless) {
            throw new IllegalArgumentException("Pos must support at least one card type option");
        }

        // Only the numeric range is checked, so 2200 passes and 2400 fails.
        if (closeDayTime < 0 || closeDayTime > 2359) {
            throw new IllegalArgumentException("Close business day time must be in 0..2359");
        }
        // Both ends are allowed: 0 and 10 pass, 11 fails.
        if (position < 0 || position > 10) {
            throw new IllegalArgumentException("Position must be in range 0..10");
        }
        this.modelCode = modelCode;
        this.contact = contact;
        this.contactless = contactless;
        this.closeDayTime = closeDayTime;
        this.position = position;
    }

    public String getModelCode() {
        return modelCode;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isContactless() {
        return contactless;
    }

    public int getCloseDayTime() {
        return closeDayTime;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "PosProperties{" +
                "modelCode='" + modelCode + '\'' +
                ", contact=" + contact +
                ", contactless=" + contactless +
                ", closeDayTime=" + closeDayTime +
                ", position=" + position +
                '}';
    }
}
