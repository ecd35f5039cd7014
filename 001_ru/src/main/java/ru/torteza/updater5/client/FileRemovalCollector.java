/*
 * Collects local files for later removal when their name is absent from the update list and the
 * removal rules allow it. The constructor stores the name of every item in the list. process is
 * then called per file and adds qualifying files to a sorted set, which getToRemove returns as is.
 */
package ru.torteza.updater5.client;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.updater5.model.UpdateItem;
import ru.torteza.updater5.model.UpdateList;

public class FileRemovalCollector implements FileProcessor {

    private static final Logger logger = LoggerFactory.getLogger(UnusedFileDeleter.class);
    private final Set<String> fileToKeep = new TreeSet<>();
    private final Set<File> filesToRemove = new TreeSet<>();
    private Map<String, Integer> removalRules;

    public FileRemovalCollector(UpdateList patchList, Map<String, Integer> removalRules) {
        for (UpdateItem item : patchList.getItems()) {
            fileToKeep.add(item.getName());
        }
        this.removalRules = removalRules;
    }

    @Override
    public void process(File file, String name) {
        if (!fileToKeep.contains(name)) {
            if(isRemovalAllowed(name)) {
                logger.info("    Process: '{}' ({})", new Object[]{name, file.getAbsolutePath()});
                logger.info("        Add to remove list");
                filesToRemove.add(file);
            }else {//Удаление файла не разрешено правилами
                logger.debug("    Process: '{}' ({})", new Object[]{name, file.getAbsolutePath()});
                logger.debug("       File deletion not allowed");
            }
        }
    }

    public Set<File> getToRemove() {
        return filesToRemove;
    }

    public boolean isNothingToRemove() {
        return filesToRemove.isEmpty();
    }


    private boolean isRemovalAllowed(String name) {
        int ruleFlags = findRuleFlags(name);
        // Bit 1 of the matching rule's flags permits removal. With no matching rule or no rules at
        // all, the flags are 0 and the file stays.
        return (ruleFlags & 1) != 0;
    }

    private int findRuleFlags(String name) {
        if (removalRules.isEmpty()) {
            return 0;
        }
        String ruleKey = null;
        // The longest matching key prefix wins. With rules lib/=1 and lib/keep/=0, lib/keep/a.jar
        // gets 0 and is kept, while lib/x.jar gets 1 and is collected.
        for (Map.Entry<String, Integer> config : removalRules.entrySet()) {
            if (name.startsWith(config.getKey())) {
                if (ruleKey == null || config.getKey().length() > ruleKey.length()) {
                    ruleKey = config.getKey();
                }
            }
        }
        return ruleKey == null ? 0 : removalRules.get(ruleKey);
    }
    
}
