/*
 * Gathers every file referenced by the advertising playlists into an update list. It submits one
 * UpdateJob that checks those files against the playlists' base URL. When AdListener reports
 * changes, the downloaded content directory is copied into the live adv directory and then
 * emptied. On error, AdListener asks ObvarelUpdater to run a fresh AdChecker 30 minutes later.
 * ObvarelUpdater.setReferences must have been called before run, because the storage it returns is
 * dereferenced directly.
 */
package pro.obvarel.daemon.update;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model2.FileInfoDto;
import pro.obvarel.model2.ref.ad.AdPlaylistDto;
import pro.obvarel.model2.ref.ad.AdPlaylistItemDto;
import pro.obvarel.model2.ref.ad.AdPlaylistsDto;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.updater5.client.HttpTransport;
import ru.torteza.updater5.client.UpdateJob;
import ru.torteza.updater5.client.UpdateServerParams;
import ru.torteza.updater5.client.UpdateSystem;
import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;

/**
 * Checking the advertising files of the playlists
 */
public class AdChecker implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(AdChecker.class);

    /**
     * Both directories are resolved once, at class load: advDir holds the live files and
     * contentDir is the staging area for downloads.
     */
    private static final File advDir = FileUtils2.getDir("adv");
    private static final File contentDir = FileUtils2.getDir("update/adv/content");

    @Override
    public void run() {
        logger.info("Check advertising");

        ReferencesDto refs = ObvarelUpdater.getReferences().getReferences();
        if (refs == null) {
            logger.info("References is not set, skip");
            return;
        }
        AdPlaylistsDto playlists = refs.getAdPlaylists();
        // An incomplete playlist set is skipped as a whole, so a partly loaded reference set never
        // triggers downloads.
        if (playlists == null || playlists.isIncomplete()) {
            logger.info("Playlists is empty, skip");
            return;
        }
        // ** create update list
        List<UpdateItem> items = new LinkedList<>();
        // Items without a file are left out; each remaining file contributes its path, SHA-256
        // hash and length, so the job can validate what is already on disk.
        for (AdPlaylistDto pl : playlists.getPlaylists()) {
            for (AdPlaylistItemDto it : pl.getItems()) {
                FileInfoDto file = it.getFile();
                if (file != null) {
                    items.add(new UpdateItem(file.getPath(), file.getSha256Hash(), file.getLength()));
                }
            }
        }
        if (items.size() == 0) {
            logger.info("Noting update, skip");
        }
        logger.info("Files to validate: {}", items.size());

        // ** run update
        UpdateJob job = new UpdateJob(
                new UpdateList(items),
                new HttpTransport(new UpdateServerParams(playlists.getBaseUrl())),
                null,
                new AdListener(),
                advDir,
                FileUtils2.getDir("update/adv"),
                contentDir
        );
        // The outcome does not come back to this method; it arrives later through the AdListener
        // callbacks.
        UpdateSystem.submit(job);
    }

    private class AdListener extends BaseUpdateListener {

        @Override
        protected void handleError() {
            // retryAfter takes seconds, so 30 * 60 = 1800 seconds, which is a rerun of the whole
            // AdChecker in 30 minutes.
            logger.error("Error, update will be repeated later");
            // ** reschedule
            ObvarelUpdater.retryAfter(30 * 60); // second
        }

        @Override
        public void onFinished(boolean hasUpdate, Set<File> files) {
            logger.error("Success, need install={}", hasUpdate);
            if (hasUpdate) {
                logger.info("Move dir");
                // The copy runs before the clean, so if copying throws, the staged files stay in
                // contentDir. The exception only goes to ErrorTracker, and no retry is scheduled
                // from here.
                try {
                    // ** move files
                    FileUtils.copyDirectory(contentDir, advDir);
                    FileUtils.cleanDirectory(contentDir);
                    logger.info("Success!");
                } catch (IOException e) {
                    ErrorTracker.logException(e);
                }
            }
        }
    }
}
