/*
 * Turns an Intel HEX firmware file into CcnetPacket blocks. Data records are grouped into sections
 * keyed by the upper address from extended linear address records, keeping file order within each
 * section. After the end-of-file record, each section is cut into fixed-size packets. Each packet
 * carries the section id as its command and its first record's 16-bit address as its parameter.
 */
package ru.torteza.hardware.bvr.ccnet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import ru.torteza.hdw.UpdateFailureException;

class FirmwareHexParser {

    /**
     * считывает файл прошивки Ccnet, преобразует его в пакеты CCNET и возвращает
     *
     * @param srcFile - файл прошивки в формате hex
     * @param size    - размер блока
     * @return - пакеты CCNET
     */
    public static List<CcnetPacket> parseHexFile(File srcFile, int size) throws UpdateFailureException {
        // Insertion-ordered, so packets follow the order in which sections first appear. A
        // repeated section id appends to the earlier list.
        Map<Integer, List<String>> sections = new LinkedHashMap<Integer, List<String>>();
        boolean eofFound = false;
        int sectionId = 0;
        LinkedList<String> sectionCode = new LinkedList<String>();
        LinkedList<CcnetPacket> result = new LinkedList<CcnetPacket>();
        BufferedReader br = null;
        try {
            try {
                br = new BufferedReader(new FileReader(srcFile));

                String currentStr;
                while ((currentStr = br.readLine()) != null) {
                    // Spaces are removed before matching, and matches() requires the whole line to
                    // fit the pattern.
                    String s = currentStr.replace(" ", "");

                    // Extended linear address record: four address hex digits plus a two-digit
                    // checksum. Lines gathered so far are stored under the old id before the id
                    // changes.
                    if (s.matches("^:02000004[0-9a-fA-F]{6}")) {
                        if (!sectionCode.isEmpty()) {
                            if (sections.containsKey(sectionId)) {
                                sections.get(sectionId).addAll(sectionCode);
                            } else {
                                sections.put(sectionId, sectionCode);
                            }
                            sectionCode = new LinkedList<String>();
                        }
                        // Characters 9 to 12 hold the upper 16 address bits; for example,
                        // ":020000040801F1" gives 0x0801.
                        sectionId = Integer.parseInt(s.substring(9, 13), 16);
                        continue;
                    }

                    // Only records with 16 data bytes (":10") are kept; any other record type is
                    // ignored.
                    if (s.matches("^:10.*")) {//строка с данными
                        sectionCode.add(s);
                        continue;
                    }

                    // The end record stores the section still being collected, including one that
                    // never had an address record (id 0).
                    if (s.matches("^:00000001FF")) {
                        eofFound = true;
                        if (sections.containsKey(sectionId)) {
                            sections.get(sectionId).addAll(sectionCode);
                        } else {
                            sections.put(sectionId, sectionCode);
                        }
                    }
                }

                // A file with no end record produces no packets at all.
                if (!eofFound) {
                    throw new UpdateFailureException("Ending of code not founded");
                }

                for (Map.Entry<Integer, List<String>> entry : sections.entrySet()) {
                    // Packets per section are 16 × lines / size with integer division; for
                    // example, 40 lines at size 256 give 640 / 256 = 2 packets, built from the
                    // first 32 lines.
                    for (int j = 0; j < (16 * entry.getValue().size() / size); j++) {
                        CcnetPacket packet = new CcnetPacket();
                        packet.setLength(size);
                        packet.setCommand(entry.getKey());
                        // The parameter is the four-hex-digit address of the packet's first
                        // record, taken from characters 3 to 6.
                        packet.setParameter(Integer.parseInt(entry.getValue().get(j * (size / 16)).substring(3, 7), 16));

                        for (int i = 0; i < size / 16; i++) {
                            // Characters 9 to 40 are the 32 hex digits of the record's 16 data
                            // bytes, leaving out the trailing checksum.
                            packet.appendHex(entry.getValue().get(j * (size / 16) + i).substring(9, 41));
                        }
                        result.add(packet);
                    }
                }


                return result;

            } catch (IOException e) {
                // Read errors are wrapped so callers handle only UpdateFailureException. The
                // reader is closed quietly in finally, even if opening failed and it is still
                // null.
                throw new UpdateFailureException(e);
            }
        } finally {
            IOUtils.closeQuietly(br);
        }
    }


}
