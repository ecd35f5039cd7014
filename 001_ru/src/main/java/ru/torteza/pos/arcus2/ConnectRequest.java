package ru.torteza.pos.arcus2;

import java.net.InetAddress;

/**
 * Pin pad request to open a host link: the device id, the host and its port.
 */
class ConnectRequest
{
    private final int deviceId;
    private final InetAddress host;
    private final int port;

    ConnectRequest(final int deviceId, final InetAddress host, final int port)
    {
        this.deviceId = deviceId;
        this.host = host;
        this.port = port;
    }

    int getDeviceId()
    {
        return deviceId;
    }

    InetAddress getHost()
    {
        return host;
    }

    int getPort()
    {
        return port;
    }

    @Override
    public String toString()
    {
        return "ConnectRequest{" + "deviceId=" + deviceId + ", host=" + host + ", port=" + port + '}';
    }
}
