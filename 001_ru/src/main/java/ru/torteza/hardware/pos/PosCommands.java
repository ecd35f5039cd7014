/*
 * Resolves named printer commands to bytes from two resource bundles: a per-model bundle chosen by
 * type overrides a shared base bundle. An entry is hex text or comma-separated items, each hex, a
 * key naming another entry, or text with alias placeholders that setAlias fills with hex bytes.
 * Commands are cached by name; tag commands are collected once.
 */
package ru.torteza.hardware.pos;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;

import ru.torteza.io.ByteUtil;
import ru.torteza.io.util.HexUtils;

public class PosCommands {

    /**
     * Cached entries are never dropped, so an alias set later does not change a command already
     * cached.
     */
    private final Map<String, byte[]> cache = new HashMap<>();
    private final ResourceBundle baseBundle = ResourceBundle.getBundle(PosCommands.class.getPackage().getName() + ".cmds");
    private final ResourceBundle deviceBundle;

    private final Map<String, String> aliases = new HashMap<>();

    private Map<String, byte[]> tagCommands;
    private Logger logger;

    public PosCommands(String type, Logger logger) {
        if (type == null) throw new IllegalArgumentException("Type is null");
        if (logger == null) throw new IllegalArgumentException("Logger is null");
        // A type with no bundle makes getBundle throw MissingResourceException.
        deviceBundle = ResourceBundle.getBundle("ru.torteza.hardware.pos." + type + ".cmds");
        this.logger = logger;
    }

    /**
     * Built on first call, then reused; only base bundle keys starting "tag." are scanned, but a
     * device entry for the same key wins.
     */
    public Map<String, byte[]> getTagCommands() {
        if (tagCommands == null) {
            tagCommands = new HashMap<>();
            Enumeration<String> keys = baseBundle.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.startsWith("tag.")) {
                    String cmdName = key.substring("tag.".length());
                    tagCommands.put(cmdName, loadTag(key));
                }
            }
        }

        return tagCommands;
    }

    public byte[] getCommand(String cmdName) {
        byte[] res = cache.get(cmdName);
        if (res == null) {
            res = loadCommand(cmdName);
            cache.put(cmdName, res);
        }
        return res;

    }


    /**
     * Uses the key "name.i", so each index is its own bundle entry, cached separately.
     */
    public byte[] getCommand(String cmdName, int i) {
        logger.debug("Cmd: " + cmdName);
        String key = cmdName + "." + i;
        byte[] cmd = cache.get(key);
        if (cmd == null) {
            cmd = loadCommand(key);
            cache.put(key, cmd);
        }
        logger.debug("    <<<{}", ByteUtil.toHex(cmd));
        return cmd;
    }

    /**
     * Reads the text uncached and replaces bL and bH with i's low byte and its high byte plus a
     * space; i = 300 gives 2C and "01 ", then aliases expand.
     */
    public byte[] buildCommand(String baseCmd, int i) {
        String sn = "cmd." + baseCmd;
        String cs = resolveText(sn);
        cs = cs
                .replaceAll("bL", String.format("%02X", i & 0xFF))
                .replaceAll("bH", String.format("%02X ", (i >> 8) & 0xFF));
        cs = applyAliases(cs);

        return HexUtils.fromHex(cs);
    }

    /**
     * Stores two entries: setAlias('n', 0x1234) maps "nL" to "34" and "nH" to "12".
     */
    public void setAlias(char alias, int value) {
        int lo = value & 0x00FF;
        int hi = (value >> 8) & 0x00FF;
        aliases.put(alias + "L", String.format("%02X", lo));
        aliases.put(alias + "H", String.format("%02X", hi));
    }

    /**
     * Device entries win over base entries; a name in neither gives an empty array.
     */
    private byte[] loadCommand(String cmdName) {
        String key = "cmd." + cmdName;
        logger.info("Cmd, key:" + key + ", " + deviceBundle.containsKey(key));
        if (deviceBundle.containsKey(key)) {
            return parseBytes(deviceBundle.getString(key));
        } else if (baseBundle.containsKey(key)) {
            return parseBytes(baseBundle.getString(key));
        }
        return new byte[0];
    }

    private byte[] loadTag(String key) {
        if (deviceBundle.containsKey(key)) {
            return parseBytes(deviceBundle.getString(key));
        }
        return parseBytes(baseBundle.getString(key));
    }

    private String resolveText(String key) {
        if (deviceBundle.containsKey(key)) {
            return deviceBundle.getString(key);
        } else if (baseBundle.containsKey(key)) {
            return baseBundle.getString(key);
        }

        return "";
    }

    /**
     * Pure hex decodes at once; otherwise the comma items are joined, and a result that is still
     * not hex is logged and returned as null.
     */
    private byte[] parseBytes(String s) {

        if (isHexBytes(s)) return HexUtils.fromHex(s);

        logger.info("Process: {}", s);

        String res = "";
        String[] items = s.split(",");
        for (String item : items) {
            if (isHexBytes(item)) {
                res += item;
            } else if (isAliasKey(item)) {
                res += applyAliases(resolveText(item));
            } else {
                res += applyAliases(item);
            }
            logger.info("   >>{}", res);
        }

        if (! res.isEmpty() && !isHexBytes(res)) {
            logger.error("Can't parse byte sequence: {}", res);
            return null;
        }

        return HexUtils.fromHex(res);
    }

    /**
     * With n set to 0x1234, "1B nL nH" becomes "1B 34 12".
     */
    private String applyAliases(String s) {
        String res = s;
        logger.debug("Aliases: {}", s);
        for (Map.Entry<String, String> entry : aliases.entrySet()) {
            if (s.contains(entry.getKey()))
                res = res.replace(entry.getKey(), entry.getValue());
        }
        logger.debug("Res: {}", s);
        return res;
    }

    /**
     * Empty text counts as hex, so an empty entry takes the direct hex path.
     */
    private boolean isHexBytes(String s) {
        return s.isEmpty() || s.matches("[a-fA-F0-9 ]+");
    }

    /**
     * Two lowercase words joined by a dot, such as "cmd.cut", are treated as a key into the
     * bundles.
     */
    private boolean isAliasKey(String s) {
        return s.matches("[a-z]+\\.[a-z]+");
    }
}
