/*
 * Immutable GUI settings for an outlet: the daemon IP address and the window configuration, both
 * set once in the constructor and written to JSON under the keys daemonIp and window.
 */
package pro.obvarel.model2.ref.ui;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Настройки GUI точки")
@Keep
@ToString
public class GuiSettingsDto {

    @Schema(description = "IP-адрес демона",
        requiredMode = Schema.RequiredMode.REQUIRED,
        example = "2")
    @Getter
    @SerializedName("daemonIp")
    private final String daemonIp;

    @Schema(requiredMode = Schema.RequiredMode.REQUIRED)
    @Getter
    @SerializedName("window")
    private final WindowDto window;

    /**
     * Stores both references as given; the required mode in the schema is not checked here.
     */
    public GuiSettingsDto(String daemonIp, WindowDto window) {
        this.daemonIp = daemonIp;
        this.window = window;
    }

}
