/*
 * Requests an operation on a loyalty account: which loyalty system, which card, whether bonuses
 * are collected or written off, and an optional transaction id. Unlike LoyaltyCardDto, the
 * constructor checks nothing, so validate() is the only guard, for objects built in code as well
 * as those parsed from JSON.
 */
package pro.obvarel.model2.sale.loyalty;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Schema(description = "Операция со счётом лояльности")
@Keep
public class LoyaltyOperationDto implements Validatable {

    @Schema(description = "Идентификатор системы лояльности", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("loyaltySystemId")
    private final int loyaltySystemId;
    @Schema(description = "Карта лояльности", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("loyaltyCard")
    private final LoyaltyCardDto loyaltyCard;
    @Schema(description = """
            Действие над счётом:
            Collect - копим
            WriteOff - тратим (скидочная) карта
            """, requiredMode = Schema.RequiredMode.REQUIRED, allowableValues = "Collect,WriteOff")
    @SerializedName("action")
    private final Action action;
    @Schema(description = "Идентификатор расчета лояльности в системе Vendora")
    @SerializedName("txnId")
    private final Long txnId;

    public LoyaltyOperationDto(int loyaltySystemId, LoyaltyCardDto loyaltyCard, Action action, Long txnId) {
        this.loyaltySystemId = loyaltySystemId;
        this.loyaltyCard = loyaltyCard;
        this.action = action;
        this.txnId = txnId;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Only the card's presence is checked here; the card's own validate() is not called from
        // this method.
        if (loyaltyCard == null) {
            throw new ObjectNotValidException("LoyaltyCard is null");
        }
        if (action == null) {
            throw new ObjectNotValidException("Action is null");
        }
        // Ids must be positive: 0 and -3 fail with "Wrong loyaltySystemId: 0" or "Wrong
        // loyaltySystemId: -3", while 1 passes.
        if (loyaltySystemId <= 0) {
            throw new ObjectNotValidException("Wrong loyaltySystemId: " + loyaltySystemId);
        }
    }

    public int getLoyaltySystemId() {
        return loyaltySystemId;
    }

    public LoyaltyCardDto getLoyaltyCard() {
        return loyaltyCard;
    }

    public Action getAction() {
        return action;
    }

    public Long getTxnId() {
        return txnId;
    }

    @Override
    public String toString() {
        return "LoyaltyOperationDto(loyaltySystemId=" + this.getLoyaltySystemId() + ", loyaltyCard=" + this.getLoyaltyCard() + ", action=" + this.getAction() + ", txnId=" + this.getTxnId() + ")";
    }

    @Keep
    public enum Action {
        @SerializedName("Collect")
        Collect,
        @SerializedName("WriteOff")
        WriteOff,
    }
}
