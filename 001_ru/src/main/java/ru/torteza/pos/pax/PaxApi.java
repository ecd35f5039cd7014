/*
 * High-level calls to the PAX terminal through a PaxConnector. readStatus polls the device and
 * decodes an 8-byte status. sale sends a JSON sale task and decodes the JSON reply into a
 * PaxSaleResult. openPort and closePort act on the connector's port, and PaxDriver opens the port
 * before its first status read.
 */
package ru.torteza.pos.pax;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.json.JsonConverter;
import ru.torteza.hardware.json.JsonConverters;
import ru.torteza.hardware.json.JsonSyntaxException;
import ru.torteza.io.ByteUtil;
import ru.torteza.io2.NotOpenException;
import ru.torteza.io2.PortChannel;

public class PaxApi {
    private final Logger log = LoggerFactory.getLogger("ru.torteza.pos.pax.PaxApi");
    private final PaxConnector connector;
    private final JsonConverter jsonMapper = JsonConverters.createConverter(false);

    public PaxApi(PortChannel port) {
        this.connector = new PaxConnector(port);
    }

    /**
     * The reply must be exactly 8 bytes, read as two big-endian 4-byte integers passed to
     * PaxStatus in order. Any other length throws IOException with a hex dump.
     */
    public PaxStatus readStatus() throws IOException {
        byte[] answer = connector.pollDevice();
        if (answer.length != 8) {
            throw new IOException("Wrong answer: " + ByteUtil.toHex(answer));
        }
        return new PaxStatus(
            ByteUtil.BigEndianUtil.readBigEndianInt(answer, 0, 4),
            ByteUtil.BigEndianUtil.readBigEndianInt(answer, 4, 4)
        );
    }

    public PaxSaleResult sale(long sum) throws IOException {
        // A zero or negative amount is rejected before anything is sent.
        if (sum<=0){
          throw new IllegalArgumentException("Sum must be positive");
        }
        // amount in kopecks formatted as "rubles.kk"
        String arg = (sum / 100) + "." + (((sum % 100) < 10)?("0" + sum % 100):(sum % 100));
        PaxTask task = new PaxTask("sale", new PaxSaleRequest(arg, "ICC"));
        String json = jsonMapper.toJson(task);
        log.info("Request json: {}", json);
        // Pack id 1000, frame id 1 and a reply timeout of 180, which the connector multiplies by
        // 1000 before setting it on the port.
        byte[] answer = connector.exchange(new PaxCommand(1000, 1, json.getBytes(StandardCharsets.UTF_8), 180));
        // The request and the reply are both UTF-8.
        String jsonAnswer = new String(answer, StandardCharsets.UTF_8);
        log.info("Result json: {}", jsonAnswer);
        try {
            // The data member is read as PaySaleResult. Both a missing data object and malformed
            // JSON become IOException, so callers see a single failure type.
            PaxResult res = jsonMapper.fromJsonWithSubclasses(jsonAnswer, PaxResult.class, PaySaleResult.class);
            log.info("Result: {}", res);
            if (res.getData() == null) {
                throw new IOException("Wrong answer");
            }

            return new PaxSaleResult(((PaySaleResult) res.getData()).isSuccess(),
                ((PaySaleResult) res.getData()).getTransId(),
                ((PaySaleResult) res.getData()).getMessage());
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    public final void openPort() throws NotOpenException {
        this.connector.getPort().open();
    }

    public final void closePort() {
        this.connector.getPort().close();
    }

}
