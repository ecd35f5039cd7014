/*
 * Profile entry that adds a required Dimensions2 to the payout flag and level held by
 * AbstractProfile.
 */
package ru.ralriro.currency;

class NoteProfile extends AbstractProfile {

    private final Dimensions2 dimensions;

    public NoteProfile(Dimensions2 dimensions, boolean useInPayoutList, int recyclingLevel) {
        super(useInPayoutList, recyclingLevel);
        // This check runs after the superclass constructor, but the throw still means no instance
        // escapes with a null dimension.
        if (dimensions == null) {
            throw new IllegalArgumentException("Dimension is null");
        }
        this.dimensions = dimensions;
    }

    public Dimensions2 getDimensions() {
        return dimensions;
    }

    @Override
    public String toString() {
        return "NoteProfile{" + "dimensions=" + dimensions
                + ", useInPayoutList=" + useInPayoutList
                + ", recyclingLevel=" + recyclingLevel + '}';
    }

}
