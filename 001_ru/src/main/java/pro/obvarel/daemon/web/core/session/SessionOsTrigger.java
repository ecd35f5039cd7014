/*
 * A session listener that runs optional shell scripts from bin/trigger when a session opens and
 * when it closes. On open it looks for session-after-open.sh. Only if that script is readable does
 * it register a close listener, which later runs session-after-close.sh. Each script is scheduled
 * with zero delay on the shared app runner, with the session id passed along. Failures are logged
 * and reported to ErrorTracker instead of being thrown.
 */
package pro.obvarel.daemon.web.core.session;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHolder;
import pro.obvarel.platform.ProcessException;
import pro.obvarel.platform.ProcessExecutor;
import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;

public class SessionOsTrigger implements SessionHolder.SessionListener {
    private final Logger log = LoggerFactory.getLogger("pro.obvarel.daemon.web.core.session.SessionStateOsTrigger");

    @Override
    public void onSessionOpened(Session session) {
        // A missing open script therefore also disables the close script for that session, even
        // when the close script exists.
        if (runTrigger("session-after-open.sh", session.getId())) {
            session.addCloseListener(new SessionCloseTrigger(session));
        }
    }

    private class SessionCloseTrigger implements Session.SessionCloseListener {
        private final Session session;

        public SessionCloseTrigger(Session session) {
            this.session = session;
        }

        @Override
        public void onClose() {
            runTrigger("session-after-close.sh", session.getId());
        }
    }

    private final boolean runTrigger(String fileName, UUID sessionId) {
        File triggerScript = FileUtils2.getFile("bin/trigger", fileName);
        // canRead() is false both for a missing file and for a file the process cannot read, so
        // either case skips the trigger.
        if (!triggerScript.canRead()) {
            log.info("Trigger file '{}' is not found, skip", triggerScript);
            return false;
        } else {
            Services.getAppRunner().schedule(new SessionTriggerTask(triggerScript, sessionId), 0L, TimeUnit.SECONDS);
            return true;
        }
    }

    private class SessionTriggerTask implements Runnable {
        private final File file;
        private final UUID sessionId;

        public SessionTriggerTask(File file, UUID sessionId) {
            this.file = file;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            try {
                log.info("Try to exec session trigger {}", file);
                // With bash -c, the session id after the path becomes $0 of the command string,
                // not $1. execute holds the task until the process ends.
                ProcessExecutor.execute(new String[]{"/bin/bash", "-c", file.getAbsolutePath(), sessionId.toString()}, 10, false).throwIfFailed();
                log.info("Success!");
            } catch (ProcessException e) {
                log.error("Error on exec trigger", e);
                ErrorTracker.reportOnce("Error on exec trigger '" + file.getAbsolutePath() + "': " + e.getMessage());
            }
        }
    }
}
