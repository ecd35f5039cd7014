/*
 * Placeholder driver for a terminal that could not be created or is missing. It refuses every
 * payment job. run publishes fixed device info, reports the state given at construction once, and
 * then returns without waiting for work.
 */
package ru.torteza.pos.stub;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.PosTerminal.ResultCallback;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;

public class StubDriver extends AbstractTortezaPosDriver
{
    private final int state;

    public StubDriver(final String deviceId, final PosProperties properties, final int state)
    {
        super(deviceId, "1.0.0", properties);
        // Only the two failure states are accepted; any other value fails the constructor before
        // the state field is set.
        if (state != DeviceState.STATE_CREATING_ERROR && state != DeviceState.STATE_MISSING) {
            throw new IllegalArgumentException("State must be STATE_CREATING_ERROR | STATE_MISSING");
        }
        this.state = state;
    }

    @Override
    public void processJob(final CashlessOperation operation) throws TortezaPosException
    {
        // Each job is rejected with an exception, so no operation ever reaches a result listener
        // through this driver.
        throw new TortezaPosException("Can' process request from stub driver");
    }

    @Override
    public void run()
    {
        LOG.info("Run driver with state {}", state);
        updateInfo(new DeviceInfo.DeviceInfoBuilder(getDeviceId().getDeviceClass(), getDeviceId().getType())
            .withVendor("Acme LLC")
            .withPort("n/a")
            .withDriver("1.0.0")
            .build());
        // This is the last step of run; after this single update the driver thread ends.
        updateStatus(state);
    }

    @Override
    public PosTerminal getTerminal()
    {
        return null;
    }

    @Override
    public void addCloseDayJob(ResultCallback callback) throws TortezaPosException
    {
    }
}
