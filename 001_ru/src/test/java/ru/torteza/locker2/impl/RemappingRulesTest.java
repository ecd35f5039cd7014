/*
 * Checks parsing of the remapping setting, where each comma-separated rule of the form "c:l#c:l"
 * sends a source line to a target line. It also checks how VirtualLockerDriver applies a parsed
 * Remapping while opening lines. Parsing is tested directly through
 * AbstractImplementationFactory.parseRemapping. The driver test builds one emulated controller
 * with a connector that does nothing, starts the driver's threads and reads the job result from a
 * queue.
 */
package ru.torteza.locker2.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.torteza.locker2.Line;
import ru.torteza.locker2.LineState;
import ru.torteza.locker2.LockerCreatingException;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.Remapping;
import ru.torteza.locker2.emulator.EmulatorController;
import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.impl.vc.VirtualController;
import ru.torteza.locker2.impl.vc.VirtualControllerSet;
import ru.torteza.locker2.impl.vc.VirtualLockerDriver;

/**
 * The "remapping" setting of locker.properties and how the driver applies it to open jobs.
 */
class RemappingRulesTest {

    @Test
    void rulesAreParsedAndBrokenRulesRefused() throws Exception {
        // A space after the comma is accepted. After parsing, 0:5 remaps to 0:12 and hasTarget is
        // true for the target 1:3. Passing the target 0:12 to remap gives null, because it is not
        // itself a source.
        Remapping remapping = AbstractImplementationFactory.parseRemapping("0:5#0:12, 1:2#1:3");
        assertEquals(new Line(0, 12), remapping.remap(new Line(0, 5)));
        assertTrue(remapping.hasTarget(new Line(1, 3)));
        assertNull(remapping.remap(new Line(0, 12)));

        // Refused, in order: a rule with no target; a source on controller 0 whose target is on
        // controller 1; a chain where 0:2 is both a target and a source; one source with two
        // targets; a controller that is not a number; spaces around '#'.
        for (String broken : new String[] {"0:5", "0:5#1:6", "0:1#0:2,0:2#0:3", "0:1#0:2,0:1#0:3", "a:1#0:2", "0:1 # 0:2"}) {
            // The rule text is the assertion message, so a failure names the rule that was wrongly
            // accepted.
            assertThrows(LockerCreatingException.class, () -> AbstractImplementationFactory.parseRemapping(broken), broken);
        }
    }

    @Test
    void sourceLineOpensItsTargetAndTargetCannotBeOpenedDirectly() throws Exception {
        // The connector does nothing, so only the emulator controller takes part.
        Connector connector = () -> { };
        VirtualLockerDriver driver = new VirtualLockerDriver(20,
                new VirtualControllerSet(new Connector[] {connector}, new VirtualController[] {new EmulatorController(0, 20)}),
                AbstractImplementationFactory.parseRemapping("0:5#0:12"), false);
        BlockingQueue<Map<Line, LineState>> results = new LinkedBlockingQueue<>();
        OpenJob job = new OpenJob.OpenJobBuilder(UUID.randomUUID(), new OpenJob.OpenListener() {
            @Override
            public void onOpenJob(OpenJob started) {
            }

            @Override
            public void onLinesStates(Map<Line, LineState> states) {
                results.add(states);
            }
        }).addLine(new Line(0, 5)).addLine(new Line(0, 12)).build();

        driver.getThreads().forEach(t -> { t.setDaemon(true); t.start(); });
        try {
            driver.start(job);
            // Asking for source 0:5 reports it as OPEN, while asking for its target 0:12 directly
            // reports CLOSE.
            assertEquals(Map.of(new Line(0, 5), LineState.OPEN, new Line(0, 12), LineState.CLOSE),
                    results.poll(10, TimeUnit.SECONDS));
        } finally {
            // Interrupting in finally stops the driver threads even when the assertion fails.
            driver.getThreads().forEach(Thread::interrupt);
        }
    }
}
