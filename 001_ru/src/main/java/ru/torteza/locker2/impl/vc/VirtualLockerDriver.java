/*
 * Drives virtual controllers through the hooks of AbstractTortezaLockerDriver. An open job opens
 * each requested line one by one on the controller of its real line and reports a per-line OPEN or
 * CLOSE map to the job's listener, after calling onOpenJob first. Indication jobs overwrite every
 * controller's opened lines, and checkInit runs every connector's init before each poll.
 * checkState polls controllers for working state and open lines and feeds both into the base class
 * change tracking.
 */
package ru.torteza.locker2.impl.vc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.torteza.hardware.diagnostics.ErrorTracker;
import ru.torteza.locker2.CloseWaitJob;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.Remapping;
import ru.torteza.locker2.SimpleLinesJob;
import ru.torteza.locker2.impl.AbstractTortezaLockerDriver;

public class VirtualLockerDriver extends AbstractTortezaLockerDriver {

    private final VirtualControllerSet controllerSet;
    private final int linesPerController;
    /**
     * Sorted ids of all controllers, filled once in the constructor, which rejects two controllers
     * that share an id.
     */
    private final SortedSet<Integer> controllerIds = new TreeSet<>();
    private int pollIndex = 0;

    public VirtualLockerDriver(int linesPerController, VirtualControllerSet controllerSet, Remapping remapping, boolean hasEvents) {
        super(remapping, hasEvents);
        if (controllerSet == null) {
            throw new IllegalArgumentException("VirtualControllerSet is null");
        }
        if (linesPerController <= 0) {
            throw new IllegalArgumentException("Wrong linesPerController value: " + linesPerController);
        }
        this.controllerSet = controllerSet;
        this.linesPerController = linesPerController;
        for (VirtualController e : controllerSet.getControllers()) {
            if (!controllerIds.add(e.getId())) {
                throw new IllegalArgumentException("Non unique id: " + e.getId());
            }
        }
    }

    @Override
    public SortedSet<Integer> getControllerIds() {
        return controllerIds;
    }

    @Override
    public int getCount() {
        // Returns linesPerController, which the constructor requires to be positive.
        return linesPerController;
    }

    @Override
    protected void processOpenJob(OpenJob job) {
        processOpenLines(job);
    }

    @Override
    protected void processCloseWait(CloseWaitJob job) {
    }

    private void processOpenLines(OpenJob job) {
        Map<Line, LineState> states = new HashMap<>();
        log.info("Notify on begin");
        job.getListener().onOpenJob(job);
        for (Line line : job.getLines()) {
            log.info("Process line: {}", line);
            // A line marked as a replacement cannot be opened by its own number; it is answered
            // CLOSE and skipped.
            if (remapping.hasTarget(line)) {
                log.error("This line is replacement. Direct opening prohibited");
                states.put(line, LineState.CLOSE);
                continue;
            }

            Line realLine = remapping.remap(line);
            if (realLine != null) {
                log.info("    Real line: {}", realLine);
            } else {
                realLine = line;
            }
            VirtualController e = controllerSet.findController(realLine.getControllerNumber());
            if (e == null) {
                ErrorTracker.reportError("Wrong controller id: " + realLine.getControllerNumber());
                log.error("Controller is not found, set error");
                states.put(line, LineState.CLOSE);
                continue;
            }
            // Each line is opened in its own call, and every returned set updates the tracked open
            // lines, so one job can send several change events for the same controller.
            final Set<Integer> opened = e.openLines(Collections.singleton(realLine.getLineNumber()));
            log.info("        Opened: {}", opened);
            updateOpenLines(job.getContextToken(), e.getId(), opened);
            // A null result counts as CLOSE; updateOpenLines has already logged it and skipped it.
            states.put(line, opened != null && opened.contains(realLine.getLineNumber()) ? LineState.OPEN : LineState.CLOSE);
        }
        log.info("Result: {}", states);
        job.getListener().onLinesStates(states);
    }

    @Override
    protected void processIndication(SimpleLinesJob info) {
        log.info("Set indication: {}", info);
        // Every controller is overwritten, including any the indication does not mention, with
        // whatever lineNumbersOf returns for its id.
        for (VirtualController e : controllerSet.getControllers()) {
            e.setOpenedLines(info.lineNumbersOf(e.getId()));
        }
    }

    @Override
    protected void checkState() {
        log.debug("Check state");
        final VirtualController[] allControllers = controllerSet.getControllers();
        // With fewer than 7 controllers all are checked on each pass; from 7 up, 5 are checked per
        // pass in a ring, e.g. with 8 the passes check 0-4, then 5, 6, 7, 0, 1, which leaves
        // pollIndex at 2.
        if (allControllers.length < 7) {
            for (VirtualController e : allControllers) {
                checkController(e);
            }
            return;
        }
        // При большом числе контроллеров опрашиваем по 5 за проход, по кругу
        for (int i = 0; i < 5; i++) {
            checkController(allControllers[pollIndex]);
            pollIndex = (pollIndex + 1) % allControllers.length;
        }
    }

    private void checkController(VirtualController e) {
        boolean state = e.isWorking();
        // A controller that is not working is flagged as a malfunction and its open lines are not
        // read; the null context token marks these updates as not tied to any job.
        updateMalfunction(e.getId(), !state);
        if (state) {
            Set<Integer> opened = e.getOpenedLines();
            updateOpenLines(null, e.getId(), opened);
        }
    }

    @Override
    protected void checkInit() {
        log.debug("Check init");
        Connector[] connectors = controllerSet.getConnectors();
        for (Connector c : connectors) {
            c.init();
        }
    }

}
