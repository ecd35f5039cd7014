/*
 * Creates a paid luggage storage operation. A session picks a tariff and a cell door, supplies a
 * PIN and optionally a phone, and may attach payment details. All fields are final and set once,
 * and the constructor checks the session, both ids and the PIN before storing anything.
 */
package pro.obvarel.model.point.postamat.luggage.storage;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

import pro.obvarel.util2.Preconditions;

@Schema(description = "Операция платного хранения")
public class PaidStorageOperation {
    @Schema(description = "Уникальный ключ сессии",
            example = "1b07c6f9-a3dd-40b0-90c5-9bf89e34a7e6",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sessionId")
    private final UUID sessionId;

    @Schema(description = "Уникальный идентификатор тарифа хранения", example = "2", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("idTimeRateTariff")
    private final int idTimeRateTariff;

    @Schema(description = "Уникальный идентификатор дверце ячейки", example = "3", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("idPostamatCellDoor")
    private final int idPostamatCellDoor;

    /**
     * No requiredMode is set, unlike the other described fields, so the generated docs show phone
     * as optional.
     */
    @Schema(description = "Номер телефона в международном формате", example = "+79012345678")
    @SerializedName("phone")
    private final String phone;

    /**
     * pinCode is kept as a String, so a PIN such as 001234 keeps its leading zeros.
     */
    @Schema(description = "Номер телефона в международном формате", requiredMode = Schema.RequiredMode.REQUIRED, example = "123456")
    @SerializedName("pinCode")
    private final String pinCode;

    @Schema
    @SerializedName("paymentInfo")
    private final PaidStoragePaymentInfo paymentInfo;

    /**
     * Checks run in the order sessionId, tariff, door, PIN; the first one that fails throws, and
     * the rest do not run.
     */
    public PaidStorageOperation(UUID sessionId, int idTimeRateTariff, int idPostamatCellDoor, String phone, String pinCode, PaidStoragePaymentInfo paymentInfo) {
        Preconditions.requireNotNull(sessionId, "sessionId");
        Preconditions.requirePositive(idTimeRateTariff, "idTimeRateTariff");
        Preconditions.requirePositive(idPostamatCellDoor, "idPostamatCellDoor");
        Preconditions.requireNotNull(pinCode, "pinCode");

        this.sessionId = sessionId;
        this.idTimeRateTariff = idTimeRateTariff;
        this.idPostamatCellDoor = idPostamatCellDoor;
        // phone and paymentInfo are stored as given, with no check, so either may be null.
        this.phone = phone;
        this.pinCode = pinCode;
        this.paymentInfo = paymentInfo;
    }

    @Override
    public String toString() {
        return "LuggagePaidStorageOperationDto{" +
                "sessionId=" +
                sessionId +
                ", idTimeRateTariff=" +
                idTimeRateTariff +
                ", idPostamatCellDoor=" +
                idPostamatCellDoor +
                ", phone='" +
                phone +
                '\'' +
                ", pinCode='" +
                pinCode +
                '\'' +
                ", paymentInfo=" +
                paymentInfo +
                '}';
    }
}
