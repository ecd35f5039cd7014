/*
 * JSON body for starting a luggage rental: phone, tariff id, cell size, door and an optional
 * invoice, mapped from the names in SerializedName.
 */
package pro.obvarel.daemon.web.app.locker.luggage;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model.point.postamat.locker.PostamatCellSize;
import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

class LuggageCreateOperationRequest implements Validatable {
    @SerializedName("phone")
    private String phone;

    /**
     * A primitive int, so a missing field reads as 0, which validate rejects.
     */
    @SerializedName("idTimeRateTariff")
    private int idTimeRateTariff;

    @SerializedName("size")
    private PostamatCellSize size;

    @SerializedName("door")
    private PostamatDoor door;

    /**
     * May be absent as far as validate is concerned. When present, its own validate runs.
     */
    @SerializedName("invoice")
    private Invoice invoice;

    public String getPhone() {
        return phone;
    }

    public PostamatCellSize getSize() {
        return size;
    }

    public int getIdTimeRateTariff() {
        return idTimeRateTariff;
    }

    public PostamatDoor getDoor() {
        return door;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public String toString() {
        return "LuggageCreateOperationRequest{" +
                "phone='" + phone + '\'' +
                ", idTimeRateTariff=" + idTimeRateTariff +
                ", size=" + size +
                ", door=" + door +
                ", invoice=" + invoice +
                '}';
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // Checks run in order: door, cell size, tariff id, then the invoice. The phone is not
        // checked. For example, tariff -1 fails with "Wrong idTimeRateTariff: -1".
        if (this.door == null) {
            throw new ObjectNotValidException("Door is null");
        }
        if (this.size == null) {
            throw new ObjectNotValidException("Cell size is not set");
        }
        if (this.idTimeRateTariff <= 0) {
            throw new ObjectNotValidException("Wrong idTimeRateTariff: " + idTimeRateTariff);
        }
        if (this.invoice != null) {
            this.invoice.validate();
        }
    }
}
