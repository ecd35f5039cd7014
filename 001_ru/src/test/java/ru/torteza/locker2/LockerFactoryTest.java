/*
 * Builds lockers from locker.properties settings, given either as a file or as a Properties
 * object, and checks the emulator locker end to end. The working test writes a file, creates the
 * locker and registers a lines-state listener on its job. It then starts the locker's threads,
 * submits an open job and reads the start event and the line results from one queue in the order
 * they arrive. The second test lists settings that LockerFactory must refuse with
 * LockerCreatingException.
 */
package ru.torteza.locker2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.ralriro.model.locker.controller.ControllerLinesState;

/**
 * locker.properties as the daemon and the console tools read it, with the emulator locker.
 */
class LockerFactoryTest {

    @TempDir
    Path dir;

    @Test
    void emulatorOpensRequestedLinesAndReportsTheirStates() throws Exception {
        // count=2 gives controllers 0 and 1, and the job reports 20 as its count.
        File conf = dir.resolve("locker.properties").toFile();
        Files.writeString(conf.toPath(), "type=emulator\ncount=2\n");
        Locker locker = LockerFactory.create(conf);
        Job job = locker.getJob();
        assertEquals(new TreeSet<>(Set.of(0, 1)), job.getControllerIds());
        assertEquals(20, job.getCount());
        // the emulator offers no indication
        assertNull(job.getJobListener());

        BlockingQueue<ControllerLinesState> lineStates = new LinkedBlockingQueue<>();
        // Only reports for controller 1 are queued, so the poll below sees that controller's open
        // line and no report for controller 0.
        job.addLinesStateListener(s -> {
            if (s.getControllerNumber() == 1) {
                lineStates.add(s);
            }
        });
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        UUID token = UUID.randomUUID();
        // Both the started job and the per-line results go into one queue, so the first poll must
        // return the job and the second the map of results.
        OpenJob openJob = new OpenJob.OpenJobBuilder(token, new OpenJob.OpenListener() {
            @Override
            public void onOpenJob(OpenJob started) {
                events.add(started);
            }

            @Override
            public void onLinesStates(Map<Line, LineState> states) {
                events.add(states);
            }
        }).addLine(new Line(1, 3)).addLine(new Line(0, 20)).build();

        // The threads start only after both listeners are attached, so no early report is lost.
        locker.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        try {
            job.start(openJob);
            assertEquals(openJob, events.poll(10, TimeUnit.SECONDS));
            // a line beyond the emulator's 20 lines stays closed
            assertEquals(Map.of(new Line(1, 3), LineState.OPEN, new Line(0, 20), LineState.CLOSE),
                    events.poll(10, TimeUnit.SECONDS));
            // The report carries the job's token, controller 1 and the set {3} for the line opened
            // there.
            assertEquals(new ControllerLinesState(token, 1, Set.of(3)), lineStates.poll(1, TimeUnit.SECONDS));
        } finally {
            // Interrupting in finally stops the locker threads even when an assertion above fails.
            locker.getThreads().forEach(Thread::interrupt);
        }
    }

    @Test
    void settingsThatCreateNoLocker() {
        Properties noType = new Properties();
        // Empty settings carry no type.
        assertThrows(LockerCreatingException.class, () -> LockerFactory.create(noType));

        Properties inactive = new Properties();
        inactive.setProperty("type", "emulator");
        // The factory refuses these settings; the test calls an active value of "yes" inactive.
        inactive.setProperty("active", "yes");
        assertThrows(LockerCreatingException.class, () -> LockerFactory.create(inactive));

        Properties unknown = new Properties();
        unknown.setProperty("type", "nosuch");
        assertThrows(LockerCreatingException.class, () -> LockerFactory.create(unknown));

        Properties badCount = new Properties();
        badCount.setProperty("type", "emulator");
        // A count that is not a number.
        badCount.setProperty("count", "two");
        assertThrows(LockerCreatingException.class, () -> LockerFactory.create(badCount));

        // A settings file that does not exist also ends in LockerCreatingException.
        assertThrows(LockerCreatingException.class, () -> LockerFactory.create(dir.resolve("missing").toFile()));
    }
}
