/*
 * A port search job the executor runs, which also receives probe progress.
 */
package ru.torteza.hardware.search;

import java.util.concurrent.Callable;

public interface SearchTask extends Callable, ProgressListener {

}
