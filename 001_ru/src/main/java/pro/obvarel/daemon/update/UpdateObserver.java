/*
 * StatusListener that turns remote statuses into update flags. Ready enables the application
 * update and fault enables the resources update. It forwards a new UpdateState to ObvarelUpdater
 * only when the flags change, and keeps the last status and state to filter out repeats.
 */
package pro.obvarel.daemon.update;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.StatusListener;
import pro.obvarel.core.remote.status.RemoteStatuses;

/**
 * Update checking Observer
 */
public class UpdateObserver implements StatusListener {

    private static final Logger logger = LoggerFactory.getLogger(UpdateObserver.class);

    /**
     * Starts at 0. An initial status that is neither ready nor faulty therefore equals this state
     * and sends nothing, so no first check is scheduled yet.
     */
    private UpdateState state = new UpdateState(0);
    private RemoteStatuses status;

    @Override
    public void onStatusChanged(RemoteStatuses status) {
        // The incoming status must not be null, since equals is called on it.
        if (!status.equals(this.status)) {
            logger.info("New states: {}", status);
            this.status = status;

            // ** ready: activate application update
            int newFlag = 0;
            // Example: ready plus fault gives 1 | 4 = 5, so both units are enabled.
            if (status.isReady()) {
                newFlag |= UpdateState.JUST_APP;
            }
            // ** fault: activate resources update
            if (status.hasFault()) {
                newFlag |= UpdateState.JUST_RES;
            }
            UpdateState newState = new UpdateState(newFlag);
            // The local copy is updated only after the updater has accepted the state, because
            // setState throws on null.
            if (!newState.equals(state)) {
                logger.info("Update state have changed: {}->{}", state, newState);
                // ** send to updater
                ObvarelUpdater.setState(newState);
                state = newState;
            }
        }
    }

}
