/*
 * Splits a template string into an ordered list of print blocks. Plain text runs become
 * TextPrintBlocks. Self-closing img and barcode tags become ImagePrintBlocks and
 * BarcodePrintBlocks, built from their quoted attributes. The text pieces from split and the tags
 * found by the matcher are interleaved, so blocks come out in document order. Any failure falls
 * back to printing the template as text.
 */
package ru.torteza.hdw.dev.printer.pos.pblock;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Разбор шаблона одной коммандой, для печати используем {@link ru.torteza.hdw.dev.printer.pos.pblock.PrintBlock}
 */
public class TemplateParser {
    
    public static List<PrintBlock> parce(String template, Logger log) {
        List<PrintBlock> result = new LinkedList<>();
        try {
            // Trimmed "<empty/>" yields an empty list. A null template throws here and is handled
            // by the catch below.
            if ("<empty/>".equals(template.trim())) {
                return result;
            }

            // Text between tags. A tag at the very start leaves "" in res[0], which prints
            // nothing. Trailing empty pieces are dropped by split, hence the length guards below.
            // Tags must end with "/>" and cannot contain '>' inside attributes.
            String[] res = template.split("(<img[^>]+\\/>)|(<barcode[^>]+\\/>)");
            if (res.length > 0) {
                result.add(new TextPrintBlock(res[0]));
            }
            
            int i = 0;
            // Index i points at the last text piece already added. Each tag is followed by
            // res[++i]. Example: "A<img src=\"x\"/>B<barcode .../>" gives res ["A","B"] and blocks
            // Text A, Image x, Text B, Barcode. After the barcode, i equals 1 = res.length - 1, so
            // no further text is added.
            Matcher m = Pattern.compile("(<img[^>]+\\/>)|(<barcode[^>]+\\/>)").matcher(template);
            while (m.find()) {
                if (m.group(1) != null) {
                    String img = m.group(1);
                    Matcher mscr = Pattern.compile("src=\"([^\"]+)\"").matcher(img);
                    if (mscr.find()) {
                        String src = mscr.group(1);
                        // An img tag without a non-empty src is skipped, but the text after it is
                        // still added below.
                        if (!src.isEmpty()) {
                            Matcher msize = Pattern.compile("size=\"([^\"]+)\"").matcher(img);
                            // Missing or unrecognised size values stay 0, which is SIZE_NORMAL.
                            int size = 0;
                            if (msize.find()) {
                                String sizeStr = msize.group(1);
                                if ("double".equalsIgnoreCase(sizeStr)) {
                                    size = BarcodePrintBlock.SIZE_DOUBLE;
                                } else if ("double-width".equalsIgnoreCase(sizeStr)) {
                                    size = BarcodePrintBlock.SIZE_DOUBLE_WIDTH;
                                } else if ("double-height".equalsIgnoreCase(sizeStr)) {
                                    size = BarcodePrintBlock.SIZE_DOUBLE_HEIGHT;
                                }
                            }
                            result.add(new ImagePrintBlock(src, size, log));
                        }
                    }

                    if (i < res.length - 1) {
                        result.add(new TextPrintBlock(res[++i]));
                    }

                } else {
                    String barcode = m.group(2);
                    Matcher msize = Pattern.compile("size=\"([^\"]+)\"").matcher(barcode);
                    int size = 0;
                    if (msize.find()) {
                        String sizeStr = msize.group(1);
                        if ("double".equalsIgnoreCase(sizeStr)) {
                            size = BarcodePrintBlock.SIZE_DOUBLE;
                        } else if ("double-width".equalsIgnoreCase(sizeStr)) {
                            size = BarcodePrintBlock.SIZE_DOUBLE_WIDTH;
                        } else if ("double-height".equalsIgnoreCase(sizeStr)) {
                            size = BarcodePrintBlock.SIZE_DOUBLE_HEIGHT;
                        }
                    }

                    Matcher mvalue = Pattern.compile("value=\"([^\"]+)\"").matcher(barcode);
                    if (mvalue.find()) {
                        String value = mvalue.group(1);
                        Matcher mtype = Pattern.compile("type=\"([^\"]+)\"").matcher(barcode);
                        if (mtype.find()) {
                            String typesrc = mtype.group(1);
                            String type = null;
                            if ("pdf417".equalsIgnoreCase(typesrc)) {
                                type = BarcodePrintBlock.TYPE_PDF417;
                            } else if ("dm".equalsIgnoreCase(typesrc)) {
                                type = BarcodePrintBlock.TYPE_DATA_MATRIX;
                            } else if ("qrcode".equalsIgnoreCase(typesrc)) {
                                type = BarcodePrintBlock.TYPE_QRCODE;
                            }
                            // Barcodes lacking value or type, or with an unsupported type, are
                            // dropped without any log entry.
                            if (type != null) {
                                result.add(new BarcodePrintBlock(type, value, size, getParams(barcode), log));
                            }
                        }
                    }
                    
                    if (i < res.length - 1) {
                        result.add(new TextPrintBlock(res[++i]));
                    }
                }
            }

        } catch (Throwable ex) {
            // The whole raw template is appended after any blocks already added, so printing
            // degrades to plain text rather than failing.
            result.add(new TextPrintBlock(template));
        }
        return result;
    }

    /**
     * Reads params="k1=v1,k2=v2" into {k1=v1, k2=v2}. Pieces that do not split into exactly two
     * parts, such as "flag" or "a=b=c", are ignored. A repeated key keeps its last value. A
     * missing attribute gives an empty map.
     */
    private static Map<String, String> getParams(String barcode) {
        Map<String, String> res = new HashMap<>();
        Matcher mparams = Pattern.compile("params=\"([^\"]+)\"").matcher(barcode);
        if (mparams.find()) {
            String params = mparams.group(1);
            for (String p : params.split(",")) {
                String [] vals = p.split("=");
                if (vals.length == 2) {
                    res.put(vals[0], vals[1]);
                }
            }
        }
        return res;
    }
}
