/*
 * Ad playlist as Gson reads it: a single items list under the name items, with a Lombok getter for
 * it and a Lombok toString that prints the list.
 */
package pro.obvarel.model2.ref.ad;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Schema(description = "Плейлист рекламы")
@ToString
public class AdPlaylistDto {

    @Schema(description = "Рекламные материалы плейлиста", requiredMode = Schema.RequiredMode.REQUIRED)
    @Getter
    @SerializedName("items")
    private List<AdPlaylistItemDto> items;

}
