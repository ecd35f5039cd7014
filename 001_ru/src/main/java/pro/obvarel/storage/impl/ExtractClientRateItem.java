/*
 * Persisted queue record that visit(ExtractClientRateDto) creates; it is rebuilt from its file by
 * load() after a restart.
 */
package pro.obvarel.storage.impl;

import pro.obvarel.annotation.Endpoint;
import pro.obvarel.client.BoxBotClient;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.storage.StorageRecord;

@Endpoint(path = "ecr")
public class ExtractClientRateItem extends StorageRecord<ExtractClientRateDto> {
    /**
     * @param id    - id value
     * @param value - value
     */
    public ExtractClientRateItem(int id, ExtractClientRateDto value) {
        super(id, value);
    }

    @Override
    public ServerResult<Void> execute(BoxBotClient client) throws ObvarelServiceException {
        // Goes through the postamat controller client with id, the fixed code 8, creation time and
        // the rate DTO, and returns the server result.
        return client.getPostamatController().sendExtractClientRate(new DataPacket<>(id, 8,
                created, data));
    }

    @Override
    public String toString() {
        return "ExtractClientRateItem{" +
                "id=" + id +
                ", created=" + created +
                ", data=" + data +
                '}';
    }
}
