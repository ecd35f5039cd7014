/*
 * Supplies two UUIDs. With session debug on in AppConfig, each method returns its own fixed UUID
 * on every call. Otherwise each call gives a fresh random UUID.
 */
package pro.obvarel.daemon.app;

import java.util.UUID;

public final class AppUuids {

    public static UUID getFirstUuid() {
        if (AppConfig.isSessionDebug()) {
            return UUID.fromString("928909c9-8778-4194-a686-f55c2937fe6a");
        }
        return UUID.randomUUID();
    }

    public static UUID getSecondUuid() {
        if (AppConfig.isSessionDebug()) {
            return UUID.fromString("726ecad2-58a5-4ac0-8c65-5e448097b074");
        }
        return UUID.randomUUID();
    }
}
