package ru.torteza.pos.arcus2;

/**
 * Pin pad request to change the socket settings of a host link: the device id and two timeouts.
 */
class IoctlRequest
{
    private final int deviceId;
    private final long timeout;
    private final long readTimeout;

    IoctlRequest(final int deviceId, final long timeout, final long readTimeout)
    {
        this.deviceId = deviceId;
        this.timeout = timeout;
        this.readTimeout = readTimeout;
    }

    int getDeviceId()
    {
        return deviceId;
    }

    long getTimeout()
    {
        return timeout;
    }

    @Override
    public String toString()
    {
        return "IoctlRequest{" + "deviceId=" + deviceId + ", timeout=" + timeout + ", readTimeout=" + readTimeout + '}';
    }
}
