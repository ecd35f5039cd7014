/*
 * Blinks the indication of every locker line. For each controller, three times, it sends a set
 * with all that controller's lines, waits a second, sends an empty set and waits again. The driver
 * is built from conf/locker.properties, its job's LinesJobListener is called directly from main,
 * and the driver threads are interrupted afterwards.
 */
package pro.obvarel.util;

import java.io.File;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.LockerFactory;
import ru.torteza.locker2.LinesJobListener;
import ru.torteza.locker2.SimpleLinesJob;

public class LockerIndicationChecker {

    private static final Logger log = LoggerFactory.getLogger(LockerChecker.class);

    public static void main(String[] args) {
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
            LinesJobListener linesJobListener = locker.getJob().getJobListener();
            // This check runs before any driver thread is started, and System.exit ends the JVM at
            // once with code 0.
            if (linesJobListener == null) {
                log.error("Locker does not support indication");
                System.exit(0);
            }
            locker.getThreads().forEach(Thread::start);
            Job lj = locker.getJob();
            for (int controllerNumber : lj.getControllerIds()) {
                // Built once per controller and reused in all three rounds.
                TreeSet<Line> states = lineStates(controllerNumber, lj.getCount());
                for (int i = 0; i < 3; ++i) {
                    log.info("Enable all for {}", i);
                    linesJobListener.onLinesJob(new SimpleLinesJob(states));
                    Thread.sleep(1000);
                    log.info("Disable all for {}", i);
                    // The empty set is the disable step, so each round takes about two seconds, or
                    // six per controller.
                    linesJobListener.onLinesJob(new SimpleLinesJob(new TreeSet<>()));
                    log.info("----\n");
                    Thread.sleep(1000);
                }
            }
            log.info("Stop driver");
            // Destroy driver
            locker.getThreads().forEach(Thread::interrupt);
        } catch (LockerCreatingException e) {
            log.error("Can't create locker", e);

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        log.info("Finish");
    }

    private static TreeSet<Line> lineStates(int controller, int lines) {
        TreeSet<Line> lineStates = new TreeSet<>();
        // Lines are numbered 0 to lines-1. With zero lines the set is empty, and the enable step
        // sends the same thing as the disable step.
        for (int i = 0; i < lines; ++i) {
            lineStates.add(new Line(controller, i));
        }
        return lineStates;
    }
}
