/*
 * Orders prioritized probes by ascending probe priority using subtraction, e.g. 10 against 50
 * gives -40, so 10 sorts first.
 */
package ru.torteza.hardware.search;

import java.io.Serializable;
import java.util.Comparator;

class SearchablePriorityComparator implements Serializable, Comparator<PrioritizedProbe> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(PrioritizedProbe o1, PrioritizedProbe o2) {
		return o1.getProbe().getPriority() - o2.getProbe().getPriority();
	}

}
