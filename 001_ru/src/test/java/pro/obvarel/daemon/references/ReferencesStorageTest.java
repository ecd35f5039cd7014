/*
 * Checks that references handed to a ReferencesUpdater are written under the temporary directory
 * and read back by a second ReferencesStorage built on the same directory, as after a restart.
 */
package pro.obvarel.daemon.references;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.model.point.PointRequestBuilder;
import pro.obvarel.model.point.kiosk.KioskMenu;

/**
 * The references directory as ObvarelApplication keeps it under data/refs, across a restart.
 */
class ReferencesStorageTest {

    @TempDir
    File dir;

    @Test
    void partFromServerIsLoadedAfterRestart() {
        WebServer webServer = new WebServer(7171, new HandlerRegistry());
        new ReferencesUpdater(new ReferencesStorage(webServer, dir))
                .onReferencesChanged(new PointRequestBuilder().withKioskMenu(new KioskMenu()).withVersion(3).build());

        // A new storage over the same directory plays the restarted daemon; the kiosk menu set at
        // version 3 must come back from what the first one stored.
        assertNotNull(new ReferencesStorage(webServer, dir).getReferences().getKioskMenu());
        webServer.stop();
    }
}
