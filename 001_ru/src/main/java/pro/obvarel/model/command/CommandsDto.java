/*
 * Wraps the list of commands for a point under the single JSON key commands and hands it out
 * through one getter.
 */
package pro.obvarel.model.command;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Список команд для выполнения на точке
 */
@Schema(description = "Список команд для выполнения на точке")
public class CommandsDto {

    @SerializedName("commands")
    @Schema(description = "Список команд для выполнения на точке", requiredMode = Schema.RequiredMode.REQUIRED)
    private List<CommandDto> commands;

    /**
     * Returns the stored reference rather than a copy, and gives null when the JSON had no
     * commands key.
     */
    public List<CommandDto> getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        return "CommandsDto{" +
                "commands=" + commands +
                '}';
    }
}
