/*
 * Queue record created by visit(CommandResultDto) and persisted, so a command result outlives a
 * restart until removed.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "cmdr")
public class CommandResultItem extends StorageRecord<CommandResultDto> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public CommandResultItem(int id, CommandResultDto value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Sends this record's id, the fixed code 25, its creation time and the DTO through the
        // operations API; the server result is returned directly.
        return client.getOperationsApi().sendCommandResult(new DataPacket<>(id, 25, created, data));
    }

    @Override
    public String toString() {
        return "CommandResultItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
