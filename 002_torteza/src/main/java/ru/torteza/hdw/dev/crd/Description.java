package ru.torteza.hdw.dev.crd;

/**
 * Class contains supported abilities (track reder, motor driven, ic card and custom api)
 */
public class Description {

    /**
     * Flags are distinct bits and combine with OR, e.g. DESC_MAGNETIC | DESC_IC = 6.
     */
    public static final int DESC_MOTORIZED = 1;
    public static final int DESC_MAGNETIC = 2;
    public static final int DESC_IC = 4;
    public static final int DESC_CUSTOM_API = 8;
    public static final int DESC_CONTACTLESS = 16;
    private final int abilities;

    /**
     *
     * @param abilities bit mask of DESC_* flags
     */
    public Description(int abilities) {        
        this.abilities = abilities;
    }
    
    /**
     * 
     * @return true if the given feature is supported, false - otherwise.
     */
    public final boolean isFeatureSupport(int feature) {
        // For a combined mask, true if any of its bits is set, e.g. isFeatureSupport(6) with
        // abilities 2 is true.
        return (abilities & feature) > 0;
    }

    @Override
    public String toString() {
        return "Description{" +
                "isMotorized = " + isFeatureSupport(DESC_MOTORIZED) + 
                "  isMagnetic = " + isFeatureSupport(DESC_MAGNETIC) + 
                "  isIC = " + isFeatureSupport(DESC_IC) + 
                "  ISCusmomApi= "+isFeatureSupport(DESC_CUSTOM_API) +
                '}';
    }
    
}
