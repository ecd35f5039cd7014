/*
 * Creates sessions from SessionParams and issues dynamic keys that those params can present.
 */
package pro.obvarel.daemon.web.app;

import java.util.UUID;

public interface SessionFactory {

    UUID generateDynamicKey();

    UUID createSession(SessionParams params) throws SessionCreatingException;

}
