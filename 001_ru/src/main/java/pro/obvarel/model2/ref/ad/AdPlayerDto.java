package pro.obvarel.model2.ref.ad;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;

import pro.obvarel.annotation.Operation;

/**
 * The daemon reads none of the player settings: they are stored under data/refs for the screen
 * player as the server sent them, every key kept.
 */
@Schema(description = "Конфигурация видеоплеера")
@Operation(name = "adPlayer")
public class AdPlayerDto extends LinkedHashMap<String, Object> {
}
