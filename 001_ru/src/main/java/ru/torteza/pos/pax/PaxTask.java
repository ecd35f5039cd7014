/*
 * Generic envelope that Gson serializes as a JSON object with a "task" name string and a "data"
 * field holding whatever payload object T is supplied.
 */
package ru.torteza.pos.pax;

import com.google.gson.annotations.SerializedName;

class PaxTask<T> {
    @SerializedName("task")
    private final String task;
    @SerializedName("data")
    private final T data;

    public PaxTask(String task, T data) {
        this.task = task;
        this.data = data;
    }

    @Override
    public String toString() {
        return "PaxTask{" +
                "task='" + task + '\'' +
                ", data=" + data +
                '}';
    }
}
