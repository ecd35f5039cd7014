/*
 * Checks a locker by opening each line of each selected controller and logging the states the
 * driver reports. main first compares the id argument with the configured point, then builds the
 * driver from conf/locker.properties and starts its threads. It queues one open job per line and
 * blocks until a listener reports, then interrupts the driver threads. Exceptions inside the
 * driver block are logged by type, and main still logs Finish.
 */
package pro.obvarel.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.LockerFactory;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.TortezaLockerException;

/**
 * Console tool that opens locker lines. args[0] must be the postamat id. An optional args[1]
 * limits the check to a ";"-separated list of controller numbers.
 */
public class LockerChecker {

    private static final Logger log = LoggerFactory.getLogger(LockerChecker.class);

    public static void main(String[] args) {
        if (! checkPostamatId(args)) {
            return;
        }
        log.info("Try to check locker");
        File file = FileUtils2.getFile("conf", "locker.properties");
        if (!file.isFile()) {
            log.error("File '{}' is not found", file.getAbsolutePath());
            return;
        }
        log.info("Try to create locker driver");
        Locker locker;
        try {
            locker = LockerFactory.create(file);
            // Threads are started before any job is queued and, at the end, are only interrupted,
            // not joined.
            locker.getThreads().forEach(Thread::start);
            Job lj = locker.getJob();
            Set<Integer> controllerRestriction = parseRestrictions(args);
            log.info("Locker restrictions: {}", controllerRestriction);
            LockerJobListener listener = null;
            final Date startTime = new Date();
            // Every open job queued in this run shares this one job id.
            UUID openJobId = UUID.randomUUID();
            for (int controllerNumber : lj.getControllerIds()) {
                // A null restriction means every controller is checked.
                if (controllerRestriction != null && !controllerRestriction.contains(controllerNumber)) {
                    continue;
                }
                for (int i = 0; i < lj.getCount(); ++i) {
                    final long sleepMillis = i < lj.getCount() - 1 ? 500 : 500;
                    // Each line gets a fresh listener, but the variable keeps only the last one,
                    // so the wait below covers only the last job queued.
                    listener = new LockerJobListener(startTime, sleepMillis);
                    OpenJob openJob = new OpenJob.OpenJobBuilder(openJobId, listener)
                            .addLine(new Line(controllerNumber, i))
                            .build();
                    // Each job opens a single line: the controller number plus a line index from 0
                    // to count-1.
                    lj.start(openJob);
                }
            }
            // listener stays null when every controller was filtered out or none has lines, and
            // then nothing is awaited.
            if (listener != null) {
                listener.awaitLineStates();
            } else {
                log.warn("No jobs were queued for locker lines {}", lj.getControllerIds());
            }
            log.info("Stop driver");
            // Destroy driver
            locker.getThreads().forEach(Thread::interrupt);
        } catch (LockerCreatingException e) {
            log.error("Can't create locker", e);

        } catch (TortezaLockerException e) {
            log.error("Error on add job", e);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();

        } catch (Exception e) {
            log.error("Common error", e);
        }

        log.info("Finish");
    }

    /**
     * Returns true to continue. args[0] must be 1 to 5 digits, and a missing connector.properties
     * stops the tool. An unset point, a blank one or "1" skips the comparison. The comparison is
     * on exact strings, so "042" does not match a configured "42".
     */
    private static boolean checkPostamatId(String[] args) {
        log.info("Checking the machine number matches");
        log.info("Command line arguments: {}", Arrays.toString(args));
        if (args == null || args.length == 0) {
            log.error("Postamat id is not set");
            return false;
        }
        log.info("Postamat id from command line: {}", args[0]);
        if (! args[0].matches("\\d{1,5}")) {
            log.error("Wrong postamat id: {}", args[0]);
            return false;
        }
        File config = FileUtils2.getFile("conf", "connector.properties");
        if (! config.isFile()) {
            log.error("File '{}' is not found, skip check", config.getAbsolutePath());
            return false;
        }
        try {
            Properties properties = FileUtils2.loadProperties(config);
            String point = properties.getProperty("point");
            log.info("Postamat id from config: {}", point);
            if (point == null || point.isBlank() || "1".equals(point.trim())) {
                log.info("Postamat is not configured, skip check id");
                return true;
            }
            if (args[0].equals(point)) {
                return true;
            } else {
                log.info("The numbers don't match");
                return false;
            }
        } catch (IOException e) {
            log.error("Error on process config" , e);
            // A config that cannot be read lets the check go ahead instead of stopping it.
            return true;
        }
    }

    /**
     * Applies only with exactly two arguments; fewer or more mean no restriction. "1;3" gives {1,
     * 3}, while "1; 3" or "1;;3" throw NumberFormatException, which main logs as a common error.
     */
    private static Set<Integer> parseRestrictions(String[] args) {
        if (args.length != 2) {
            return null;
        }
        String arg = args[1];
        if (arg == null || arg.isBlank()) {
            return null;
        } else {
            Set<Integer> set = new HashSet<>();
            for (String s : arg.split(SPLIT_PATTERN)) {
                set.add(Integer.parseInt(s));
            }
            return set;
        }
    }

    /**
     * String.split treats this as a regex, and ";" has no special meaning there, so it matches
     * literally.
     */
    private static final String SPLIT_PATTERN = ";";

}
