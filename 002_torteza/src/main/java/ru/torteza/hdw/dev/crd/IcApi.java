package ru.torteza.hdw.dev.crd;

/**
 * Chip card operations; each reply to transmit comes back with its status word split out in
 * APDUResponse.
 */
public interface IcApi {
    /**
     * Gets an 'Answer to Reset' if the smart card is present, 
     * or the parameters negociated with the smart card if activated.
     * @return bytes of 'Answer to Reset' data
     */
    byte []getATR();
    
    /**
     * Transmits the given subcommand to this card and returns the response
     * @param subcommand  the bytes of the command
     * @return card response
     * @throws CardReaderException
     */
    APDUResponse transmit(byte []subcommand) throws CardReaderException;
}
