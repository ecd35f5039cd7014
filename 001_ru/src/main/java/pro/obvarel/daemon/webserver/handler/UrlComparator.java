package pro.obvarel.daemon.webserver.handler;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be Strings, or compare throws ClassCastException.
 */
class UrlComparator implements Comparator {

    //Reversed order: longer paths sharing a prefix come first
    public int compareReversed(String o1, String o2) {
        return o2.compareTo(o1);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareReversed((String) o1, (String) o2);
    }
}
