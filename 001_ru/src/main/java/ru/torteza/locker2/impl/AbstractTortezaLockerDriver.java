/*
 * Runs a locker driver on one worker thread: callers submit open jobs through start and indication
 * jobs through onLinesJob, both land in a single FIFO queue, and JobLoop hands each item to the
 * processOpenJob or processIndication hook a subclass implements. Between jobs the loop calls
 * checkInit and checkState, and subclasses report what they find through updateMalfunction and
 * updateOpenLines. Those two methods keep the last known state per controller and notify the
 * registered listeners only when it changes. Open lines pass through the Remapping before
 * listeners see them. The constructor creates the JobLoop thread and returns it from getThreads
 * but does not start it.
 */
package ru.torteza.locker2.impl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;
import ru.torteza.hdw.base.Device;
import ru.torteza.locker2.CloseWaitJob;
import ru.torteza.locker2.ControllerStateListener;
import ru.torteza.locker2.Job;
import ru.torteza.locker2.LinesJobListener;
import ru.torteza.locker2.LinesStateListener;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.Locker;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.Remapping;
import ru.torteza.locker2.SimpleLinesJob;
import ru.torteza.locker2.TortezaLockerException;

public abstract class AbstractTortezaLockerDriver implements LinesJobListener, Job, Locker {

    protected final Logger log = LoggerFactory.getLogger("ru.torteza.locker2.impl.AbstractTortezaLockerDriver");
    protected final Remapping remapping;
    private final boolean enabled;
    /**
     * Holds the JobLoop thread created in the constructor; subclasses can add their own threads to
     * the same list.
     */
    protected final List<Thread> threads = new LinkedList<>();
    protected final List<Device> devices = new LinkedList<>();

    private final Set<LinesStateListener> linesListeners = new LinkedHashSet<>();
    private final Set<ControllerStateListener> stateListeners = new LinkedHashSet<>();
    /**
     * Unbounded queue shared by caller threads (start, onLinesJob) and the JobLoop thread, which
     * drains it in arrival order.
     */
    private final LinkedBlockingQueue<QueueItem> jobQueue = new LinkedBlockingQueue<>();

    /**
     * Last reported malfunction flag and raw open-line set per controller number; both maps are
     * read and written only inside the synchronized update methods.
     */
    private final Map<Integer, Boolean> malfunctions = new HashMap<>();
    private final Map<Integer, Set<Integer>> openLines = new HashMap<>();
    private SimpleLinesJob lastIndication;

    public AbstractTortezaLockerDriver(Remapping remapping, boolean enabled) {
        threads.add(new Thread(new JobLoop(), "vendor.example@locker"));
        if (remapping == null) {
            throw new IllegalArgumentException("Remapping is null");
        }
        this.remapping = remapping;
        this.enabled = enabled;
    }

    @Override
    public List<Thread> getThreads() {
        return threads;
    }

    @Override
    public void start(OpenJob job) throws TortezaLockerException {
        log.info("Add job: {}", job);
        if (job == null) {
            throw new IllegalArgumentException("OpenJob is null");
        }
        jobQueue.add(new QueueItem(job));
    }

    @Override
    public LinesJobListener getJobListener() {
        // With events disabled no listener is handed out, so indication jobs then reach this
        // driver only through a direct onLinesJob call.
        return enabled ? this : null;
    }

    @Override
    public void onLinesJob(SimpleLinesJob simpleLinesJob) {
        if (simpleLinesJob == null) {
            throw new IllegalArgumentException("Indication is null");
        }
        lastIndication = simpleLinesJob;
        jobQueue.add(new QueueItem(simpleLinesJob));
    }

    @Override
    public void addLinesStateListener(LinesStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ControllerLinesStateListener is null");
        }
        linesListeners.add(listener);
    }

    @Override
    public void addControllerStateListener(ControllerStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("ControllerStateListener is null");
        }
        stateListeners.add(listener);
    }

    protected synchronized void updateMalfunction(int controllerNumber, boolean newState) {
        final Boolean prevState = malfunctions.get(controllerNumber);
        // A controller's first report always notifies because there is no previous state; after
        // that, listeners hear only of changes, e.g. reports false, false, true send two events.
        if (prevState == null || prevState != newState) {
            malfunctions.put(controllerNumber, newState);
            log.info("||  Controller {} state changed, malfunction: {}",
                    controllerNumber,
                    newState);
            stateListeners.forEach((l) -> {
                l.onControllerState(new ControllerState(controllerNumber, newState));
            });
        }
    }

    protected synchronized void updateOpenLines(UUID contextToken, int controllerNumber, Set<Integer> newOpenLines) {
        if (newOpenLines == null) {
            log.error("Open lines is null, skip processing");
            return;
        }
        Set<Integer> prevOpenLines = openLines.get(controllerNumber);
        // Change detection compares the raw set from the controller, while listeners get the
        // remapped set.
        if (prevOpenLines == null || !prevOpenLines.equals(newOpenLines)) {
            openLines.put(controllerNumber, newOpenLines);
            final Set<Integer> linesForEvent = remapLines(controllerNumber, newOpenLines);
            // When remapping leaves the set unchanged the raw set is sent; otherwise both sets are
            // logged and the remapped set is sent.
            if (linesForEvent.equals(newOpenLines)) {
                log.info("||  Controller {}, new open lines: {}, contextToken={}",
                        controllerNumber,
                        newOpenLines,
                        contextToken);
                linesListeners.forEach((l) -> {
                    l.onLinesState(new ControllerLinesState(contextToken, controllerNumber, newOpenLines));
                });
            } else {
                log.info("Remapping from: {}", newOpenLines);
                log.info("            to: {}", linesForEvent);
                log.info("||  Controller {}, new open lines: {}, contextToken={}",
                        controllerNumber,
                        linesForEvent,
                        contextToken);
                linesListeners.forEach((l) -> {
                    l.onLinesState(new ControllerLinesState(contextToken, controllerNumber, linesForEvent));
                });
            }
        }
    }

    // Линия считается открытой, если открыта её реальная линия;
    // линии-замены без собственного правила не сообщаются
    private Set<Integer> remapLines(int controllerNumber, Set<Integer> lines) {
        Set<Integer> result = new TreeSet<>();
        for (int lineNumber : lines) {
            Line testLine = new Line(controllerNumber, lineNumber);
            Line remappedLine = remapping.remap(testLine);
            // A line with no rule of its own is kept unless hasTarget marks it as a replacement; a
            // line with a rule is kept only when both it and its remapped line number are in the
            // input set. E.g. if remap gives 0:7 for 0:3 and nothing for 0:7 or 0:9, and hasTarget
            // holds only for 0:7, then input {3, 7, 9} yields {3, 9} and input {3, 9} yields {9}.
            if (remappedLine == null) {
                if (!remapping.hasTarget(testLine)) {
                    result.add(lineNumber);
                }
            } else if (lines.contains(remappedLine.getLineNumber())) {
                result.add(lineNumber);
            }
        }
        return result;
    }

    @Override
    public Job getJob() {
        return this;
    }

    /**
     * These hooks are called from JobLoop one at a time, which lets a subclass such as
     * VirtualLockerDriver keep its polling position in a plain field.
     */
    protected abstract void processOpenJob(OpenJob job);

    protected abstract void processCloseWait(CloseWaitJob job);

    protected abstract void processIndication(SimpleLinesJob job);

    protected abstract void checkState();

    protected abstract void checkInit();

    /**
     * checkInit runs before every poll. The poll waits up to 1 s, and checkState runs only when
     * that wait ends empty, so a steady stream of jobs delays state checks. A runtime exception
     * from any hook is logged and the loop goes on.
     */
    private class JobLoop implements Runnable {

        @Override
        public void run() {
            log.info("Start thread");
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        checkInit();
                    } catch (RuntimeException ex) {
                        log.error("Init check failed", ex);
                    }
                    // An empty poll after one second is what triggers checkState; an
                    // InterruptedException here leaves the loop through the outer catch.
                    final QueueItem item = jobQueue.poll(1L, TimeUnit.SECONDS);
                    try {
                        if (item != null) {
                            // Fields are tested in the order open, close-wait, indication; an item
                            // with none set is dropped, and checkState is not run for it.
                            if (item.getOpenJob() != null) {
                                log.info("---------------------------------------------");
                                log.info("Process open job: token={}", item.getOpenJob().getContextToken());
                                processOpenJob(item.getOpenJob());
                                log.info("Job done!\n");
                            } else if (item.getCloseWaitJob() != null) {
                                processCloseWait(item.getCloseWaitJob());
                            } else if (item.getIndicationJob() != null) {
                                processIndication(item.getIndicationJob());
                            }
                        } else {
                            checkState();
                        }
                    } catch (RuntimeException ex) {
                        log.error("Job processing failed", ex);
                    }
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that poll cleared, so the thread still reads as
                // interrupted after the loop exits.
                Thread.currentThread().interrupt();
            }
            log.info("Stop thread");
        }
    }
}
