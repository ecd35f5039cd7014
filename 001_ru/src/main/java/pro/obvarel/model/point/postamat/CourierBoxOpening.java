/*
 * Marks a box-opening request for handing parcels to a courier; it adds nothing to its base, whose
 * constructor does all the argument checks.
 */
package pro.obvarel.model.point.postamat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;
import java.util.UUID;

@Schema(description = "Передача боксов курьеру (открытие ячеек)")
public class CourierBoxOpening extends BasePostamatGiveBoxes{

    public CourierBoxOpening(UUID sessionId, long operationId, Long postOperationId, Set<Long> parcelBoxIds) {
        super(sessionId, operationId, postOperationId, parcelBoxIds);
    }
}
