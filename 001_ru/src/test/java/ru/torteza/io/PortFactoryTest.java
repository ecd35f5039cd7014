/*
 * Turns port strings as they appear in device settings into port objects and checks the name and
 * serial parameters each one yields. Serial parameters can follow the name after a colon as a
 * comma list that begins with the speed and ends with the parity, or can be given as a query
 * string of named values. A string with neither form takes the defaults passed in. Malformed
 * strings and names that are not serial ports raise WrongPortFormatException, while createPort
 * also recognises a parallel port name.
 */
package ru.torteza.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.serial.SerialPort;

/**
 * Port strings as the device settings files give them.
 */
class PortFactoryTest {

    @Test
    void serialParamsAfterColonOrAsQuery() throws Exception {
        SerialPort colon = PortFactory.createSerialPort("/dev/ttyS0:9600,8,1,Odd");
        assertEquals("/dev/ttyS0", colon.getName());
        assertEquals(9600, colon.getParams().getSpeed());
        assertEquals(Parity.Odd, colon.getParams().getParity());

        SerialPort query = PortFactory.createSerialPort("/dev/ttyUSB0?speed=19200&parity=Even");
        assertEquals("/dev/ttyUSB0", query.getName());
        assertEquals(19200, query.getParams().getSpeed());
        assertEquals(Parity.Even, query.getParams().getParity());

        // no parameters: the defaults given
        SerialPort plain = PortFactory.createSerialPort("COM3", new SerialParams(38400));
        assertEquals(38400, plain.getParams().getSpeed());
    }

    @Test
    void lowerCaseParityAsInTheDocumentedExample() throws Exception {
        // Parity written in lower case still maps to Parity.Odd.
        SerialPort port = PortFactory.createSerialPort("COM1:9600,8,1.5,odd");
        assertEquals("COM1", port.getName());
        assertEquals(Parity.Odd, port.getParams().getParity());
    }

    @Test
    void wrongStringsAreRefusedAndOtherTypesFound() throws Exception {
        // Each of these is refused by createSerialPort: "COM" with no number, a speed of 12345,
        // and a parallel device name. createPort accepts the parallel name as a ParallelPort but
        // refuses a path that matches no port type.
        assertThrows(WrongPortFormatException.class, () -> PortFactory.createSerialPort("COM"));
        assertThrows(WrongPortFormatException.class, () -> PortFactory.createSerialPort("/dev/ttyS0?speed=12345"));
        assertThrows(WrongPortFormatException.class, () -> PortFactory.createSerialPort("/dev/lp0"));
        assertTrue(PortFactory.createPort("/dev/lp0") instanceof ParallelPort);
        assertThrows(WrongPortFormatException.class, () -> PortFactory.createPort("/tmp/nothing"));
    }
}
