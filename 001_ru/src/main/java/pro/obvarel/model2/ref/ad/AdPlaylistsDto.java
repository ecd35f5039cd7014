/*
 * Carries an outlet's advertising playlists with the base URL for their resources, as a
 * Gson-mapped JSON object described through @Schema.
 */
package pro.obvarel.model2.ref.ad;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.annotation.Operation;

@Schema(description = "Список плейлистов рекламы точки")
@ToString
@Operation(name = "adPlaylists")
public class AdPlaylistsDto {

    @Schema(description = "Базовая url к рекламным ресурсам",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "http://ads.example/storage")
    @Getter
    @SerializedName("baseUrl")
    private String baseUrl;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @Getter
    @SerializedName("playlists")
    private List<AdPlaylistDto> playlists;

    /**
     * Hidden so the derived check stays out of the schema; for example a baseUrl of "/s" with an
     * empty playlist list gives true.
     */
    @Schema(hidden = true)
    public boolean isIncomplete() {
        // The null tests come before each isEmpty, so isEmpty is never called on null.
        return baseUrl == null || baseUrl.isEmpty() || playlists == null || playlists.isEmpty();
    }

}
