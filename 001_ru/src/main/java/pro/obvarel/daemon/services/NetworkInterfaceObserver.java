/*
 * Periodically snapshots the host's non-loopback IPv4 addresses and reports them to storage only
 * when the list differs from the last one reported. Each run calls listInterfaces and compares the
 * result with the remembered list. On a change it logs the list, wraps it in NetworkDevices for
 * the storage visitor and remembers it. The remembered list is the only state kept between runs,
 * so change detection works only while the same instance is reused by its scheduler.
 */
package pro.obvarel.daemon.services;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.point.network.NetworkDevice;
import pro.obvarel.model.point.network.NetworkDevices;
import pro.obvarel.storage.StorageVisitor;

public class NetworkInterfaceObserver implements Runnable {

    private final StorageVisitor storage;
    private final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.services.NetworkInterfaceObserver");
    /**
     * Null until the first non-empty snapshot is reported, so the first non-empty run always
     * counts as a change.
     */
    private List<NetworkDevice> lastInterfaces = null;

    public NetworkInterfaceObserver(StorageVisitor storage) {
        if (storage == null) {
            throw new IllegalArgumentException("OfflinePacketStorage is null");
        }
        this.storage = storage;
    }

    @Override
    public void run() {
        try {
            List<NetworkDevice> current = listInterfaces();

            // List equality is element-wise and order-sensitive. An empty snapshot is never
            // reported and leaves the previous list in place, so if the same addresses come back
            // after an empty run they are not sent again.
            if (!current.equals(lastInterfaces) && !current.isEmpty()) {
                logger.info("Network interfaces was changed: {}", current);
                storage.visit(new NetworkDevices(current));
                lastInterfaces = current;
            }
        } catch (SocketException e) {
            logger.error("Error on read network adapters", e);
        }
    }

    /**
     * Emits one entry per IPv4 address, so an interface with two addresses yields two entries and
     * one with none yields nothing.
     */
    static List<NetworkDevice> listInterfaces() throws SocketException {
        List<NetworkDevice> list = new LinkedList<>();
        Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();

        if (e != null) {
            while (e.hasMoreElements()) {
                NetworkInterface ni = e.nextElement();

                if (ni.isLoopback()) {
                    continue;
                }

                String name = ni.getName();
                int mtu = ni.getMTU();

                String mac = null;

                // Only the first six bytes are formatted, as lowercase hex pairs; a shorter or
                // absent hardware address leaves the MAC null.
                if (ni.getHardwareAddress() != null && ni.getHardwareAddress().length > 5) {
                    byte[] addr = ni.getHardwareAddress();
                    mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x", addr[0], addr[1], addr[2], addr[3], addr[4], addr[5]);
                }

                Enumeration<InetAddress> eip = ni.getInetAddresses();

                while (eip.hasMoreElements()) {
                    InetAddress curr = eip.nextElement();

                    if (curr != null && curr.getAddress() != null && curr.getAddress().length == 4) {
                        // toString gives "hostname/address"; when no host name is known the string
                        // starts with "/", which is removed so only the address remains.
                        String cs = curr.toString();

                        if (cs.startsWith("/")) {
                            cs = cs.substring(1);
                        }

                        list.add(new NetworkDevice(name, cs, mac, mtu));
                    }
                }
            }
        }

        return list;
    }

}
