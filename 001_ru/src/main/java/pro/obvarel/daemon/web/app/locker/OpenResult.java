/*
 * Outcome of LockerHelper.openCells: one item per requested payload with a tri-state open flag.
 * getOpenedData keeps only the payloads whose lines were confirmed open.
 */
package pro.obvarel.daemon.web.app.locker;

import java.util.List;
import java.util.stream.Collectors;

public class OpenResult<T> {

    public static class OpenResultItem<T>{
        private final T data;
        /**
         * Null means the locker reported no state for the line; false means a state other than
         * OPEN.
         */
        private final Boolean open;

        public OpenResultItem(T data, Boolean open) {
            this.data = data;
            this.open = open;
        }

        public T getData() {
            return data;
        }

        public Boolean isOpen() {
            return open;
        }

        @Override
        public String toString() {
            return "OpenResultItem{" +
                    "data=" + data +
                    ", open=" + open +
                    '}';
        }
    }

    private final List<OpenResultItem<T>> items;

    public OpenResult(List<OpenResultItem<T>> items) {
        // An empty list is accepted, as openCells returns one after a locker error or interrupt.
        if (items == null) {
            throw new IllegalArgumentException("Result is null");
        }
        this.items = items;
    }

    public List<OpenResultItem<T>> getItems() {
        return items;
    }

    public List<T> getOpenedData() {
        // Boolean.TRUE.equals treats null as not opened: items (a,true), (b,null), (c,false) give
        // [a]. The returned list is unmodifiable.
        return items.stream().filter(i -> Boolean.TRUE.equals(i.isOpen())).map(OpenResultItem::getData).collect(Collectors.toUnmodifiableList());
    }

    @Override
    public String toString() {
        return "OpenResult{" +
                "list=" + items +
                '}';
    }
}
