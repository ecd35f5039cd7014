/*
 * Aggregates a terminal's profile as Gson reads it from JSON: id and name, a paid-storage flag
 * with its optional profile, available postal services, the personal-cell profile and an employee
 * profile. Nested objects are deserialized into their own classes, so PersonalLockerProfile and
 * the paid-storage and user profile types must stay Gson-compatible. The Operation annotation
 * names the payload "postamatProfile". The class exposes no getters, and toString prints every
 * field.
 */
package pro.obvarel.model.point.postamat.profile;

import java.util.List;

/**
 * Профиль почтомата
 */
@io.swagger.v3.oas.annotations.media.Schema(description = "Профиль почтомата")
@pro.obvarel.annotation.Operation(name = "postamatProfile")
public class PostamatProfile {
    @com.google.gson.annotations.SerializedName("id")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Уникальный идентификатор профиля почтомата", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED, example = "1")
    private int id;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Наименование", requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED, example = "Общий профиль")
    @com.google.gson.annotations.SerializedName("name")
    private String name;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Профиль платного хранения существует для данного почтомата",
            requiredMode = io.swagger.v3.oas.annotations.media.Schema.RequiredMode.REQUIRED,
            example = "true")
    @com.google.gson.annotations.SerializedName("paidStorageEnable")
    private boolean paidStorageEnable;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Профиль платного хранения")
    @com.google.gson.annotations.SerializedName("paidStorageProfile")
    private pro.obvarel.model.point.postamat.storageprofile.PaidStorageProfile paidStorageProfile;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Доступные почтовые сервисы")
    @com.google.gson.annotations.SerializedName("postservices")
    private List<Object> postservices;
    @io.swagger.v3.oas.annotations.media.Schema(description = "Профиль персональных ячеек")
    @com.google.gson.annotations.SerializedName("personalLockerProfile")
    private pro.obvarel.model.point.postamat.profile.PersonalLockerProfile personalLockerProfile;
    @com.google.gson.annotations.SerializedName("employeeProfile")
    @io.swagger.v3.oas.annotations.media.Schema(description = "Профиль пользователя")
    private pro.obvarel.model.point.profile.UserProfile employeeProfile;

    public PostamatProfile() {
    }

    @Override
    public String toString() {
        // Nested profiles appear through their own toString, so the personal-cell part shows as
        // PersonalLockerProfileDto text.
        return "PostamatProfileDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", paidStorageEnable=" + paidStorageEnable +
                ", paidStorageProfile=" + paidStorageProfile +
                ", postservices=" + postservices +
                ", personalLockerProfile=" + personalLockerProfile +
                ", employeeProfile=" + employeeProfile +
                '}';
    }
}
