/*
 * Keeps the locker door indicator lights matched to the pending postamat client operations in the
 * references. The constructor applies the references once at start, and each references change
 * repeats it. Every update builds the full set of lines from scratch and sends it as one job. When
 * there are no operations, or none are listed, it sends an empty set, which is logged as disabling
 * the lights.
 */
package pro.obvarel.daemon.app.hardware.locker;

import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.agent.ReferencesListener;
import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model.point.postamat.operation.dto.ParcelOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationsDto;
import pro.obvarel.model.point.ReferencesDto;

import ru.torteza.locker2.LinesJobListener;
import ru.torteza.locker2.Line;
import ru.torteza.locker2.SimpleLinesJob;

public class LockerLightUpdater implements ReferencesListener {
    private static final Logger logger = LoggerFactory.getLogger("pro.obvarel.daemon.app.hardware.locker.LocketLightUpdater");

    private final LinesJobListener indicationApi;

    public LockerLightUpdater(LinesJobListener indicationApi,
                              ReferencesStorage references) {
        if (indicationApi == null) throw new IllegalArgumentException("IndicationApi is null");
        if (references == null) throw new IllegalArgumentException("ReferencesStorage is null");
        this.indicationApi = indicationApi;
        ReferencesDto referencesDto = references.getReferences();
        updateLights(referencesDto);
    }

    @Override
    public void onReferencesChanged(ReferencesDto reference) {
        updateLights(reference);
    }

    /**
     * Synchronized so that two updates, from the constructor or from a listener callback, cannot
     * build and send their line sets at the same time.
     */
    private synchronized void updateLights(ReferencesDto referencesDto) {
        logger.info("Process locker lights");
        PostamatClientOperationsDto pendingOperations = referencesDto.getPostamatClientOperations();
        if (pendingOperations == null || pendingOperations.getOperations() == null || pendingOperations.getOperations().isEmpty()
        ) {
            logger.info("Disable lights");
            indicationApi.onLinesJob(new SimpleLinesJob(new TreeSet<>()));
            logger.info("Finish");
        } else {
            logger.info("Process operations");
            // The TreeSet drops lines that Line's ordering treats as equal and keeps the rest
            // sorted. A door named by several parcel operations therefore appears once.
            TreeSet<Line> lines = new TreeSet<>();
            for (PostamatClientOperationDto operation : pendingOperations.getOperations()) {
                logger.info("    id={}", operation.getOperationId());
                for (ParcelOperationDto parcelOperationDto : operation.getParcelOperations()) {
                    logger.info("        {}", parcelOperationDto);
                    // A line is identified by the door's controller number and line number, both
                    // taken from the door contacts.
                    lines.add(
                            new Line(parcelOperationDto.getDoor().getDoorContacts().getControllerNumber(),
                                    parcelOperationDto.getDoor().getDoorContacts().getLineNumber()));
                }
            }

            logger.info("Set lines: {}", lines);
            indicationApi.onLinesJob(new SimpleLinesJob(lines));
            logger.info("Finish");
        }
    }
}
