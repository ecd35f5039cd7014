/*
 * Collects the outcome of one terminal poll: result codes added as messages arrive, receipt lines,
 * tag values and elapsed ticks. Success is judged against the success codes supplied at
 * construction.
 */
package ru.torteza.pos.arcus2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

class Arcus2Result {
    private final List<Integer> results = new ArrayList<>();
    private final Map<Tag, byte[]> tags;
    private final List<Integer> successCodes;
    private StringBuilder receipt;

    private long duration;

    Arcus2Result(List<Integer> successCodes) {
        if (successCodes == null) {
            throw new IllegalArgumentException("Success response codes is null");
        }
        this.successCodes = successCodes;
        this.receipt = new StringBuilder();
        this.tags = new EnumMap<>(Tag.class);
    }

    void addResult(Integer value) {
        results.add(value);
    }

    long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * An empty result list fails, null codes are skipped, and every other code must be a success
     * code. For example, with success codes [0], results [0, null] pass but [0, 5] fail.
     */
    boolean isSuccess() {
        if (results.isEmpty()) {
            return false;
        }
        for (Integer result : results) {
            if (result != null && !successCodes.contains(result))
                return false;
        }
        return true;
    }

    String getReceipt() {
        return receipt.toString();
    }

    /**
     * Returns the first code that is neither null nor zero, for example 3 for [0, 3, 7], and -1
     * when there is none.
     */
    int getResultCode() {
        if (results.isEmpty()) {
            return -1;
        }
        for (Integer result : results) {
            if (result != null && result != 0)
                return result;
        }
        return -1;
    }

    /**
     * Each appended string becomes one receipt line ending in a newline.
     */
    void appendReceipt(String string) {
        receipt.append(string).append('\n');
    }

    /**
     * Tags added later overwrite earlier ones that have the same key.
     */
    void putTags(Map<Tag, byte[]> tags) {
        this.tags.putAll(tags);
    }

    Map<Tag, byte[]> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Arcus2Result{" +
                "results=" + results +
                ", tags=" + tags +
                ", successResponseCodes=" + successCodes +
                ", receiptBuilder=" + receipt +
                ", duration=" + duration +
                '}';
    }
}
