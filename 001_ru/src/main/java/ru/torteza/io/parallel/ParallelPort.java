/*
 * Gives a parallel port the shared BasePort life cycle. open refuses an already open port and then
 * hands the inherited port name to a native open. Each status query (busy, error, selected, paper
 * out) calls one private native method directly and passes back its boolean or IOException. The
 * queries make no Java-side state check before the native call.
 */
package ru.torteza.io.parallel;

import java.io.IOException;

import ru.torteza.io.BasePort;
import ru.torteza.io.PortBusyException;
import ru.torteza.io.PortNotExistException;
import ru.torteza.io.PortType;
import ru.torteza.io.WrongTypePortException;

public class ParallelPort extends BasePort {

    public ParallelPort(String name) {
        super(name);
    }

    @Override
    public void open() throws PortNotExistException, WrongTypePortException, PortBusyException, IOException {
        if (isOpen()) {
            throw new IllegalStateException("Port already open");
        }
        openNative(name);
    }

    @Override
    public PortType getType() {
        return PortType.ParallelPort;
    }

    public boolean isBusy() throws IOException {
        return isBusyNative();
    }

    public boolean isError() throws IOException {
        return isErrorNative();
    }

    public boolean isSelected() throws IOException {
        return isSelectedNative();
    }

    public boolean isPaperOut() throws IOException {
        return isPaperOutNative();
    }

    @Override
    public String asStr() {
        return getName();
    }

    //============================================================================
    //========================== Native methods ==================================
    //============================================================================
    private native void openNative(String name) throws PortNotExistException, WrongTypePortException, PortBusyException, IOException;

    private native boolean isBusyNative() throws IOException;

    private native boolean isErrorNative() throws IOException;

    private native boolean isSelectedNative() throws IOException;

    private native boolean isPaperOutNative() throws IOException;
}
