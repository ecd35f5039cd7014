package pro.obvarel.daemon.update;

/**
 * Update procedure unit
 */
interface UpdateUnit {

    /** Perform job */
    void execute();
}
