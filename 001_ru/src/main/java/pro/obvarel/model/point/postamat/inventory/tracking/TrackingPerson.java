package pro.obvarel.model.point.postamat.inventory.tracking;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;

/**
 * Comes from the screen and goes on to the server unread, so every key is kept as sent.
 */
@Schema(description = "Персона инициализировавшая трэкинг товара в ячейке")
public class TrackingPerson extends LinkedHashMap<String, Object> {
}
