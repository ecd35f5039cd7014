/*
 * Holds a device id together with a raw byte payload. Equality and hashing compare the payload's
 * contents rather than the array reference, so two responses with the same id and the same bytes
 * match. toString prints the payload as hex.
 */
package ru.torteza.pos.arcus2;

import java.util.Arrays;
import java.util.Objects;

import ru.torteza.io.ByteUtil;

class WriteResp
{
    private final int deviceId;
    private final byte[] data;

    WriteResp(final int deviceId, final byte[] data)
    {
        this.deviceId = deviceId;
        this.data = data;
    }

    int getDeviceId()
    {
        return deviceId;
    }

    byte[] getData()
    {
        return data;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final WriteResp other = (WriteResp) o;
        return deviceId == other.deviceId && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode()
    {
        // Objects.hash with one argument gives 31 + deviceId, so the id part here is 31 * (31 +
        // deviceId).
        return 31 * Objects.hash(deviceId) + Arrays.hashCode(data);
    }

    @Override
    public String toString()
    {
        return "WriteResp{" + "deviceId=" + deviceId + ", data=" + ByteUtil.toHex(data) + '}';
    }
}
