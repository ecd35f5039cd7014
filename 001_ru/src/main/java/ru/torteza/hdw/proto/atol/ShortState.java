package ru.torteza.hdw.proto.atol;

import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import ru.torteza.hdw.BitMask;

/**
 * Immutable short status made of mode, submode and status bits. Its toString adds readable mode
 * text taken from a resource bundle named after the package plus .mode. equals and hashCode cover
 * all three fields.
 */
public class ShortState {
    /**
     * Loaded once when the class initializes; if the bundle cannot be found, getBundle throws and
     * the class fails to initialize.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle(ShortState.class.getPackage().getName() + ".mode");

    private final int mode;
    private final int submode;
    /**
     * Status bits wrapped in a BitMask under the key sstate.
     */
    private final BitMask status;

    public ShortState(int mode, int submode, int status) {
        this.mode = mode;
        this.submode = submode;
        this.status = new BitMask(ShortState.class, "sstate", status);
    }

    public int getMode() {
        return mode;
    }

    public BitMask getStatus() {
        return status;
    }

    public int getSubmode() {
        return submode;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + this.mode;
        hash = 37 * hash + this.submode;
        hash = 37 * hash + Objects.hashCode(this.status);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ShortState other = (ShortState) obj;
        if (this.mode != other.mode) {
            return false;
        }
        if (this.submode != other.submode) {
            return false;
        }
        return Objects.equals(this.status, other.status);
    }

    /**
     * Joins the texts for keys mode.<mode> and mode.<mode>.<submode>, for example mode.2 and
     * mode.2.1 for mode 2 and submode 1. If either key is missing, the result is an empty string,
     * so toString does not fail on unknown modes.
     */
    private String modeDescription() {
        try {
            return BUNDLE.getString("mode." + mode) + ", " +
                    BUNDLE.getString("mode." + mode + "." + submode);
        } catch (MissingResourceException mre) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "ShortState{"
                + "mode=" + mode
                + ", submode=" + submode + "(" + modeDescription() + ")"
                + ", status=" + status
                + '}';
    }
}
