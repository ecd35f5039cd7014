/*
 * Carries the ids of defective cells under the JSON key broken, with a text form for logging.
 */
package pro.obvarel.model.point.postamat;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Operation(name = "postamatBrokenCells")
@Schema(description = "Дефектные ячейки")
public class PostamatBrokenCells {

    @SerializedName("broken")
    @Schema(description = "Идентификаторы сломанных ячеек", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<Integer> broken;


    @Override
    public String toString() {
        return "PostamatBrokenCells{" +
                "broken=" + broken +
                '}';
    }
}
