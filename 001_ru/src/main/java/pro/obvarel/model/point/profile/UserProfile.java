/*
 * Gson-mapped user profile holding the profile id, read from the JSON key id, and the length of
 * generated pin codes, for example 5. It has no accessors, and its toString labels it
 * EmployeeProfileDto.
 */
package pro.obvarel.model.point.profile;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Профиль пользователя
 */
@Schema(description = "Профиль пользователя")
public class UserProfile {

	@Schema(description = "Идентификатор профиля пользователя", requiredMode = Schema.RequiredMode.REQUIRED, example = "1")
	@SerializedName("id")
	private int profileId;

	@Schema(description = "Длина генерируемого пинкода", requiredMode = Schema.RequiredMode.REQUIRED, example = "5")
	@SerializedName("pincodeLength")
	private int pincodeLength;

	@Override
	public String toString() {
		return "EmployeeProfileDto{" +
		       "id=" + profileId +
		       ", pincodeLength=" + pincodeLength +
		       '}';
	}

}
