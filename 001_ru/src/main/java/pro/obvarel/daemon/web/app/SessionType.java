/*
 * Session kinds, each serialized by Gson under its SerializedName and carrying a numeric id. The
 * ids 0 to 7 currently equal declaration order, but getId reads the field, so reordering the
 * constants leaves the ids unchanged.
 */
package pro.obvarel.daemon.web.app;

import com.google.gson.annotations.SerializedName;

public enum SessionType {

    @SerializedName("deliveryClient")
    DELIVERY_CLIENT(0),

    @SerializedName("deliveryCourier")
    DELIVERY_COURIER(1),

    @SerializedName("rentClient")
    RENT_CLIENT(2),

    @SerializedName("rentCourier")
    RENT_COURIER(3),

    @SerializedName("luggageClient")
    LUGGAGE_CLIENT(4),

    @SerializedName("selfCheckout")
    SELF_CHECKOUT(5),

    @SerializedName("deliveryAnonymous")
    DELIVERY_ANONYMOUS(6),

    @SerializedName("personalLocker")
    PERSONAL_LOCKER(7);

    private final int id;

    SessionType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
