/*
 * Describes a request to open a set of lines under a context token, with a listener that is told
 * when the job completes and what state each line is in. OpenJobBuilder gathers the lines one at a
 * time and checks the token and listener before build creates the job. The constructor itself
 * requires a non-null token and listener and at least one line.
 */
package ru.torteza.locker2;

import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Assigning a Job for opening a lines.
 */
@SuppressWarnings("WeakerAccess")
public class OpenJob extends AbstractLinesJob
{

    /**
     * Context token
     */
    private final UUID contextToken;

    /**
     * MultiCellOpenListener
     */
    private final OpenListener listener;

    public OpenJob(UUID contextToken, TreeSet<Line> lines, OpenListener listener)
    {
        // super(lines) must run first, so a null set is rejected by AbstractLinesJob before the
        // empty check here is reached.
        super(lines);
        if (contextToken == null) {
            throw new IllegalArgumentException("Context token is null or empty");
        }
        // An empty set is rejected as well, so every built job has at least one line. Calling
        // build on a builder with no lines therefore throws here.
        if (lines == null || lines.isEmpty()) {
            throw new IllegalArgumentException("Lines is null or empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("MultiCellOpenListener is null");
        }
        this.contextToken = contextToken;
        this.listener = listener;
    }

    public UUID getContextToken()
    {
        return contextToken;
    }

    public OpenListener getListener()
    {
        return listener;
    }

    @Override
    public String toString()
    {
        return "OpenJob{" +
                "contextToken=" + contextToken +
                ", lines=" + lines +
                ", listener=" + listener +
                '}';
    }

    /**
     * The listener gets the finished job and, separately, a map from each line to OPEN, CLOSE or
     * UNKNOWN.
     */
    public interface OpenListener
    {
        /**
         * Job is complete
         *
         *
         * @param job this job
         */
        void onOpenJob(OpenJob job);

        /**
         * Current lines' states
         *
         * @param currentStates lines' states
         */
        void onLinesStates(Map<Line, LineState> currentStates);
    }

    /**
     * Collects lines into a TreeSet, so adding an equal line twice leaves a single entry and the
     * lines end up sorted by controller and then line number.
     */
    public static class OpenJobBuilder
    {
        /**
         * Context token
         */
        private final UUID token;

        /**
         * Set of lines is going to be opened
         */
        private final TreeSet<Line> lines = new TreeSet<>();

        /**
         * MultiCellOpenListener
         */
        private final OpenListener listener;


        public OpenJobBuilder(UUID token, OpenListener listener)
        {
            if (token == null) {
                throw new IllegalArgumentException("Context token is null or empty");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Listener is null");
            }
            this.token = token;
            this.listener = listener;
        }

        public OpenJobBuilder addLine(Line line)
        {
            if (line == null) {
                throw new IllegalArgumentException("Line is null");
            }
            // A duplicate line is ignored, and adding it still returns the builder for chaining.
            lines.add(line);
            return this;
        }

        public OpenJob build()
        {
            // The job receives this builder's own set object. Lines added after build therefore
            // also appear in jobs already built, and repeated builds share one set.
            return new OpenJob(token, lines, listener);
        }
    }
}
