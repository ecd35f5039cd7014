/*
 * Non-empty list of door and payload pairs for LockerHelper.openCells. getLineMap keys each item
 * by a Line built from its door's controller and line numbers. openCells uses those keys to match
 * the locker's line states back to each payload.
 */
package pro.obvarel.daemon.web.app.locker;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import ru.torteza.locker2.Line;

public class OpenRequest<T> {

    public static class OpenRequestItem<T>{
        private final PostamatDoor door;
        private final T data;

        public OpenRequestItem(PostamatDoor door, T data) {
            this.door = door;
            this.data = data;
        }

        public PostamatDoor getDoor() {
            return door;
        }

        public T getData() {
            return data;
        }

        @Override
        public String toString() {
            return "OpenRequestItem{" +
                    "door=" + door +
                    ", data=" + data +
                    '}';
        }
    }

    private final List<OpenRequestItem<T>> items;

    public OpenRequest(List<OpenRequestItem<T>> items) {
        // A null or empty list is rejected, so openCells always starts a job with at least one
        // line.
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("List is null or empty");
        }
        this.items = items;
    }

    public Map<Line, OpenRequestItem<T>> getLineMap() {
        // Two items whose lines are equal make toMap throw IllegalStateException. The map's
        // iteration order, which openCells uses for its results, is not guaranteed to follow the
        // list.
        return items.stream().collect(Collectors.toMap(r -> new Line(r.getDoor().getDoorContacts().getControllerNumber(), r.getDoor().getDoorContacts().getLineNumber()), Function.identity()));
    }

    @Override
    public String toString() {
        return "OpenRequest{" +
                "list=" + items +
                '}';
    }
}
