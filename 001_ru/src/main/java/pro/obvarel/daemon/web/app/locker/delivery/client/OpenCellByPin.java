/*
 * Request body for opening a cell by PIN: the door to open and the pin code id recorded on
 * success.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class OpenCellByPin implements Validatable {

	@SerializedName("door")
	private PostamatDoor door;

	@SerializedName("pinCodeId")
	private long pinCodeId;

	public PostamatDoor getDoor() {
		return door;
	}

	public long getPinCodeId() {
		return pinCodeId;
	}

	@Override
	public void validate() throws ObjectNotValidException {
		if (door == null) {
			throw new ObjectNotValidException("Door is require");
		}
		if (pinCodeId <= 0) {
			throw new ObjectNotValidException("PinCodeId must be positive");
		}
	}

	@Override
	public String toString() {
		return "OpenCellByPin{" +
				"door=" + door +
				", pinCodeId=" + pinCodeId +
				'}';
	}
}
