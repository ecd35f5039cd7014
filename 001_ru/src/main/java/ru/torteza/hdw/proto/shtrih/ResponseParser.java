/*
 * Turns a Response2 into a MarkCodeState: three single-byte unsigned values from the data, then an
 * optional server result holding two more values and a map of TLV tags. Every position is relative
 * to tagsOffset, so the same layout can be read behind a prefix of any length.
 */
package ru.torteza.hdw.proto.shtrih;

import static ru.torteza.io.ByteUtil.toUnsignedInt;
import static ru.torteza.io.ByteUtil.copyFrom;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import ru.torteza.hardware.kkm.tlv.TlvParser;
import ru.torteza.hardware.kkm.tlv.WrongTlvException;
import ru.torteza.io.ByteBlock;

class ResponseParser {

    static MarkCodeState parse(Response2 response, int tagsOffset, Logger logger) {
        return new MarkCodeState(
            toUnsignedInt(response.getData()[0 + tagsOffset]),
            toUnsignedInt(response.getData()[1 + tagsOffset]),
            toUnsignedInt(response.getData()[2 + tagsOffset]),
            parseTags(response, tagsOffset, logger));
    }

    private static MarkCodeState.ServerResult parseTags(Response2 response, int tagsOffset, Logger logger) {
        // A zero flag byte at 3+tagsOffset means no server result, and null is returned. Otherwise
        // the bytes at 4 and 5 past the offset are read in every case, so the data must be at
        // least 6+tagsOffset long.
        if (response.getData()[3 + tagsOffset] == 0) return null;
        
        Map<Integer, ByteBlock> tags = new TreeMap<Integer, ByteBlock>();
        // TLV data begins at 6+tagsOffset and is parsed only for an ok response that has bytes
        // there. For example, with tagsOffset 2 the flag is index 5, the server values are 6 and
        // 7, and TLV starts at index 8.
        if(response.isOk() && (response.getData().length > 6 + tagsOffset))
            try {
                TlvParser tlvParser = new TlvParser(copyFrom(response.getData(), 6 + tagsOffset));
                for (int tag : tlvParser.getTags()) {
                    tags.put(tag, new ByteBlock(tlvParser.getValue(tag)));
                }
            } catch (WrongTlvException e) {
                // A malformed TLV is logged and the result keeps whatever tags were stored before
                // the failure, so the map may be empty or partial.
                logger.error("Can't parse tlv", e);
            }
        return new MarkCodeState.ServerResult(
            toUnsignedInt(response.getData()[4 + tagsOffset]),
            toUnsignedInt(response.getData()[5 + tagsOffset]),
            tags);

    }

}
