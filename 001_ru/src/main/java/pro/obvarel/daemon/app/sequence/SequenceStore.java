/*
 * Hands out values from a single static integer counter whose state is kept on a data file through
 * a file serializer. nextSequenceValue is the only way to read it.
 */
package pro.obvarel.daemon.app.sequence;

import java.util.Random;

import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.storage.io.FileSerializator;
import ru.torteza.storage.io.IntCounter;

public final class SequenceStore {

    private static final Random random = new Random();
    private static final IntCounter sequence = new IntCounter(new FileSerializator(FileUtils2.getFile("data/seq", "custom")));

    public static int nextSequenceValue() {
        return sequence.increment(3);
    }

}
