/*
 * Turns markup text into an ordered list of print blocks. Plain text between tags becomes text
 * blocks, self-closed img tags become image blocks, and self-closed barcode tags become barcode
 * blocks. The input is split on the tag pattern to get the text pieces. The same pattern is then
 * matched again, so each tag can be placed between its neighbouring pieces. Attributes are read by
 * regex from inside each tag.
 */
package ru.torteza.hdw.dev.printer.pos.block;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

public class PrintBlockParser {

    public static List<PrintBlock> parse(String data, Logger logger) {
        List<PrintBlock> result = new LinkedList<>();
        try {
            // The empty marker yields no blocks. A null data throws here and ends, through the
            // catch below, as one text block holding null, which prints nothing.
            if ("<empty/>".equals(data.trim()))
                return result;
            // split drops trailing empty pieces, so "A<img src=\"x\"/>" gives only ["A"] and a
            // string made only of tags gives an empty array, hence the length checks.
            String[] parts = data.split("(<img[^>]+\\/>)|(<barcode[^>]+\\/>)");
            if (parts.length > 0)
                result.add(new TextPrintBlock(parts[0]));
            Pattern matcher = Pattern.compile("(<img[^>]+\\/>)|(<barcode[^>]+\\/>)");
            Matcher m = matcher.matcher(data);
            // i indexes the text piece last added. Each tag is followed by parts[i + 1] when it
            // exists, even if the tag itself made no block.
            int i = 0;
            while (m.find()) {
                if (m.group(1) != null) {
                    String tag = m.group(1);
                    Pattern srcP = Pattern.compile("src=\"([^\"]+)\"");
                    Matcher srcMatcher = srcP.matcher(tag);
                    if (srcMatcher.find()) {
                        String src = srcMatcher.group(1);
                        if (!src.isEmpty()) {
                            int mode = 0;
                            // size maps to a mode: double 3, double-width 1, double-height 2, and
                            // anything else or absent 0.
                            srcP = Pattern.compile("size=\"([^\"]+)\"");
                            srcMatcher = srcP.matcher(tag);
                            if (srcMatcher.find()) {
                                String sz = srcMatcher.group(1);
                                if ("double".equalsIgnoreCase(sz))
                                    mode = 3;
                                else if ("double-width".equalsIgnoreCase(sz))
                                    mode = 1;
                                else if ("double-height".equalsIgnoreCase(sz))
                                    mode = 2;
                            }
                            result.add(new ImagePrintBlock(src, mode, logger));
                        }
                    }
                    if (i < parts.length - 1)
                        result.add(new TextPrintBlock(parts[++i]));
                } else {
                    String tag = m.group(2);
                    int mode = 0;
                    Pattern srcP = Pattern.compile("size=\"([^\"]+)\"");
                    Matcher srcMatcher = srcP.matcher(tag);
                    if (srcMatcher.find()) {
                        String sz = srcMatcher.group(1);
                        if ("double".equalsIgnoreCase(sz))
                            mode = 3;
                        else if ("double-width".equalsIgnoreCase(sz))
                            mode = 1;
                        else if ("double-height".equalsIgnoreCase(sz))
                            mode = 2;
                    }
                    srcP = Pattern.compile("value=\"([^\"]+)\"");
                    srcMatcher = srcP.matcher(tag);
                    if (srcMatcher.find()) {
                        String src = srcMatcher.group(1);
                        srcP = Pattern.compile("type=\"([^\"]+)\"");
                        srcMatcher = srcP.matcher(tag);
                        // type is matched case-insensitively and kept in lower case. An unknown or
                        // missing type leaves it null, and no barcode block is made.
                        String type = null;
                        if (srcMatcher.find()) {
                            String t = srcMatcher.group(1);
                            if ("pdf417".equalsIgnoreCase(t))
                                type = "pdf417";
                            else if ("dm".equalsIgnoreCase(t))
                                type = "dm";
                            else if ("qrcode".equalsIgnoreCase(t))
                                type = "qrcode";
                            else if ("code128".equalsIgnoreCase(t))
                                type = "code128";
                        }
                        if (type != null) {
                            Map<String, String> params = parseParams(tag);
                            result.add(new BarcodePrintBlock(type, src, mode, params, logger));
                        }
                    }
                    if (i < parts.length - 1)
                        result.add(new TextPrintBlock(parts[++i]));
                }
            }
        } catch (Throwable th) {
            // Any failure appends the whole input as one text block after the blocks already
            // collected.
            result.add(new TextPrintBlock(data));
        }
        return result;
    }

    /**
     * Reads params="k=v,..." into a map. Pieces without exactly one '=' are dropped, and a
     * repeated key keeps its last value, so "a=1,b,c=2=3,a=4" gives {a=4}.
     */
    private static Map<String, String> parseParams(String tag) {
        Map<String, String> result = new HashMap<>();
        Pattern p = Pattern.compile("params=\"([^\"]+)\"");
        Matcher m = p.matcher(tag);
        if (m.find()) {
            String params[] = m.group(1).split(",");
            for (String s : params) {
                String[] splt = s.split("=");
                if (splt.length == 2)
                    result.put(splt[0], splt[1]);
            }
        }
        return result;
    }
}
