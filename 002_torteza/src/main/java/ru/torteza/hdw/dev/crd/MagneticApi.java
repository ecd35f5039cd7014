package ru.torteza.hdw.dev.crd;

/**
 * The class represents magnetic card operation: read and write operations
 *
 *
 */
public interface MagneticApi {
    /** Constant, first track identification number */
    int TRACK1 = 1;
    /** Constant, second track identification number */
    int TRACK2 = 2;
    /** Constant, third track identification number */
    int TRACK3 = 3;

    /**
     * Method reads track from magnetic card.
     *
     * @param trackNumber 1, 2 or 3
     *
     * @return track data
     * @throws CardReaderException if reading fails
     * @throws TrackErrorException if track number unavailable
     */
    String readTrack(int trackNumber) throws CardReaderException, TrackErrorException;

}
