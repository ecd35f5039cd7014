/*
 * Holds the point's users as a list of untyped objects under the JSON key pointPersons, with a
 * text form for logging.
 */
package pro.obvarel.model.point.persons;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;

@Schema(description = "Пользователи точки")
@Operation(name = "pointPersons")
public class PointPersons {

    @Schema(description = "Пользователи точки", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("pointPersons")
    private List<Object> persons;


    @Override
    public String toString() {
        return "PointPersons{" +
                "pointPersons=" + persons +
                '}';
    }
}
