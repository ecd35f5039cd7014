/*
 * Carries one queued job for the JobLoop in AbstractTortezaLockerDriver; each constructor sets one
 * field and leaves the others null, which is how JobLoop tells the kinds apart.
 */
package ru.torteza.locker2.impl;

import ru.torteza.locker2.CloseWaitJob;
import ru.torteza.locker2.OpenJob;
import ru.torteza.locker2.SimpleLinesJob;

class QueueItem {

    private OpenJob openJob;
    private CloseWaitJob closeWaitJob;
    private SimpleLinesJob indicationJob;

    /**
     * A null job is stored as is; start and onLinesJob reject null before building an item.
     */
    public QueueItem(OpenJob openJob) {
        this.openJob = openJob;
    }

    public QueueItem(SimpleLinesJob indicationJob) {
        this.indicationJob = indicationJob;
    }

    public OpenJob getOpenJob() {
        return openJob;
    }

    public CloseWaitJob getCloseWaitJob() {
        return closeWaitJob;
    }

    public SimpleLinesJob getIndicationJob() {
        return indicationJob;
    }

    @Override
    public String toString() {
        return "QueueItem{" + "openJob=" + openJob + ", closeWaitJob=" + closeWaitJob + ", indicationJob=" + indicationJob + '}';
    }
}
