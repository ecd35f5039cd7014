package ru.torteza.pos.arcus2;

/**
 * Pin pad request to read from a host link: the device id and the number of bytes wanted.
 */
class ReadRequest
{
    private final int deviceId;
    private final int length;

    ReadRequest(final int deviceId, final int length)
    {
        this.deviceId = deviceId;
        this.length = length;
    }

    int getDeviceId()
    {
        return deviceId;
    }

    int getLength()
    {
        return length;
    }

    @Override
    public String toString()
    {
        return "ReadRequest{" + "deviceId=" + deviceId + ", length=" + length + '}';
    }
}
