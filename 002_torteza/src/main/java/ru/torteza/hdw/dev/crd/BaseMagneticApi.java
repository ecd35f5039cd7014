/*
 * Returns null for every track number. It reads nothing.
 */
package ru.torteza.hdw.dev.crd;

public class BaseMagneticApi implements MagneticApi{

    @Override
    public String readTrack(int trackNumber) throws CardReaderException, TrackErrorException{
        return null;
    }
}
