/*
 * Builds the JSON response for a client door opening. Under "result" it holds one entry per locker
 * line, with the door opened on that line (null when it did not open) and a flag saying whether it
 * opened.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pro.obvarel.model.point.postamat.locker.PostamatDoor;

public class ClientOpenDoors {

	@SerializedName("result")
	private final List<DoorResult> results;

	public ClientOpenDoors(List<DoorResult> results) {
		this.results = results;
	}

	@Override
	public String toString() {
		return "ClientOpenDoors{" +
				"result=" + results +
				'}';
	}

	public static class DoorResult {

		@SerializedName("door")
		private final PostamatDoor door;

		@SerializedName("open")
		private final boolean open;

		public DoorResult(PostamatDoor door, boolean open) {
			this.door = door;
			this.open = open;
		}

		@Override
		public String toString() {
			return "Result{" +
					"door=" + door +
					", open=" + open +
					'}';
		}
	}

}
