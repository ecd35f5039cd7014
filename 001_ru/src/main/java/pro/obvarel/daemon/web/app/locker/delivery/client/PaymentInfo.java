/*
 * JSON body carrying the amount due, serialized as "amountSum".
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo {

	@SerializedName("amountSum")
	private final long amountSum;

	public PaymentInfo(long amountSum) {
		this.amountSum = amountSum;
	}

	@Override
	public String toString() {
		return "PaymentInfo{" +
				"amountSum=" + amountSum +
				'}';
	}
}
