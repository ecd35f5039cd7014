package pro.obvarel.daemon.update;

/**
 * Update listener with action on error.
 * It is used on application and resources updating.
 */
abstract class ChainedUpdateListener extends BaseUpdateListener {

    private final UpdateUnit next;

    public ChainedUpdateListener(UpdateUnit next) {
        this.next = next;
    }

    /**
     * Any update error in the chain stops it and falls back to the emergency check frequency.
     */
    @Override
    protected void handleError() {
        // ** schedule next update
        ObvarelUpdater.scheduleNext(true);
    }

    /**
     * A null next unit marks the end of the chain, so the normal check frequency is scheduled.
     */
    protected void proceedToNext() {
        if (next != null) {
            logger.info("Process next unit");
            next.execute();
        } else {
            logger.info("Noting todo");
            // ** schedule next update
            ObvarelUpdater.scheduleNext(false);
        }
    }
}
