/*
 * Stand-in for the fiscal-printer vendor driver (ru.atol.drivers10.fptr.Fptr), written from how the
 * project's atol5 driver (ru.torteza.hdw.proto.atol5.AtolConnection) calls it. It answers as one
 * connected, working fiscal register (FFD 1.05): processJson runs the JSON task of parameter 65645
 * and puts the answer JSON into the same parameter. The register keeps, for as long as the
 * instance lives, its shift (closed, opened, expired 24 hours after opening; a sale opens a closed
 * one), the shift, document and receipt counters, and takes the receipt total from the request's
 * positions. Its documents count as sent to the OFD at once; what it prints goes nowhere.
 */
package ru.atol.drivers10.fptr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Fptr {
    private static final int NO_CONNECTION = 2;
    /** The code the atol5 driver answers by closing and reopening the shift. */
    private static final int SHIFT_EXPIRED = 68;
    private static final int DENIED = 1;
    private static final int JSON_PARAM = 65645;
    private static final long SHIFT_LENGTH = 24 * 3600 * 1000L;
    private static final String SERIAL = "00000000000001";
    private static final String FN_NUMBER = "0000000000000001";
    private static final String REGISTRATION_NUMBER = "0000000001000001";

    private final Map<Integer, String> params = new HashMap<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private JsonObject settings = new JsonObject();
    private boolean opened;
    private int errorCode;
    private String errorDescription = "";
    private Date shiftOpened;
    private int shiftNumber;
    private int documentNumber;
    private int receiptNumber;

    public int setSettings(String settings) {
        this.settings = JsonParser.parseString(settings).getAsJsonObject();
        return ok();
    }

    public int open() {
        opened = true;
        return ok();
    }

    public boolean isOpened() {
        return opened;
    }

    public int close() {
        opened = false;
        return ok();
    }

    public void setParam(int param, String value) {
        params.put(param, value);
    }

    public String getParamString(int param) {
        String value = params.get(param);
        return value != null ? value : "";
    }

    public int processJson() {
        if (!opened) {
            return fail(NO_CONNECTION, "No connection to device");
        }
        try {
            JsonObject task = JsonParser.parseString(getParamString(JSON_PARAM)).getAsJsonObject();
            String type = task.get("type").getAsString();
            JsonObject answer = new JsonObject();
            switch (type) {
                case "getDeviceInfo":
                    answer.add("deviceInfo", deviceInfo());
                    break;
                case "getDeviceStatus":
                    answer.add("deviceStatus", deviceStatus());
                    break;
                case "getFnInfo":
                    JsonObject fnInfo = new JsonObject();
                    fnInfo.addProperty("serial", FN_NUMBER);
                    // a fiscal storage valid for a year from now
                    fnInfo.addProperty("validityDate",
                            dateFormat.format(new Date(System.currentTimeMillis() + 365 * 24 * 3600 * 1000L)));
                    fnInfo.addProperty("ffdVersion", "1.05");
                    fnInfo.addProperty("fnFfdVersion", "1.05");
                    answer.add("fnInfo", fnInfo);
                    break;
                case "ofdExchangeStatus":
                    JsonObject status = new JsonObject();
                    status.addProperty("notSentCount", 0);
                    answer.add("status", status);
                    break;
                case "openShift":
                    if (shiftOpened != null) {
                        return fail(DENIED, "Shift is already opened");
                    }
                    answer.add("fiscalParams", openShift());
                    break;
                case "closeShift":
                    if (shiftOpened == null) {
                        return fail(DENIED, "Shift is closed");
                    }
                    shiftOpened = null;
                    answer.add("fiscalParams", document());
                    break;
                case "sell":
                    if (shiftOpened != null && expired()) {
                        return fail(SHIFT_EXPIRED, "Shift is longer than 24 hours");
                    }
                    long total = 0;
                    long paid = 0;
                    for (JsonElement item : task.getAsJsonArray("items")) {
                        if ("position".equals(item.getAsJsonObject().get("type").getAsString())) {
                            total += cents(item.getAsJsonObject().get("amount"));
                        }
                    }
                    for (JsonElement payment : task.getAsJsonArray("payments")) {
                        paid += cents(payment.getAsJsonObject().get("sum"));
                    }
                    if (paid < total) {
                        return fail(DENIED, "Payments " + paid / 100.0 + " are less than the total " + total / 100.0);
                    }
                    if (shiftOpened == null) {
                        openShift();
                    }
                    JsonObject receipt = document();
                    receipt.addProperty("total", total / 100.0);
                    receipt.addProperty("fiscalReceiptNumber", ++receiptNumber);
                    answer.add("fiscalParams", receipt);
                    break;
                case "nonFiscal":
                case "reportX":
                    break;
                default:
                    return fail(DENIED, "Unknown task type: " + type);
            }
            params.put(JSON_PARAM, answer.toString());
            return ok();
        } catch (RuntimeException e) {
            return fail(DENIED, "Wrong task: " + e);
        }
    }

    public int errorCode() {
        return errorCode;
    }

    public String errorDescription() {
        return errorDescription;
    }

    private JsonObject deviceInfo() {
        JsonObject info = new JsonObject();
        info.add("model", settings.get("Model"));
        info.addProperty("modelName", "Fptr stand-in");
        info.addProperty("serial", SERIAL);
        info.addProperty("firmwareVersion", "1.0");
        info.addProperty("configurationVersion", "1.0");
        info.addProperty("ffdVersion", "1.05");
        info.addProperty("fnFfdVersion", "1.05");
        return info;
    }

    private JsonObject deviceStatus() {
        JsonObject status = new JsonObject();
        status.addProperty("currentDateTime", dateFormat.format(new Date()));
        status.addProperty("shift", shiftOpened == null ? "closed" : expired() ? "expired" : "opened");
        status.addProperty("paperPresent", true);
        status.addProperty("fiscal", true);
        status.addProperty("fnFiscal", true);
        status.addProperty("fnPresent", true);
        return status;
    }

    private boolean expired() {
        return System.currentTimeMillis() - shiftOpened.getTime() > SHIFT_LENGTH;
    }

    private JsonObject openShift() {
        shiftOpened = new Date();
        shiftNumber++;
        receiptNumber = 0;
        return document();
    }

    /**
     * The fiscal data of the next document: its number, time and shift, and a sign computed over
     * the storage number, the document number and the time.
     */
    private JsonObject document() {
        int number = ++documentNumber;
        String dateTime = dateFormat.format(new Date());
        CRC32 sign = new CRC32();
        sign.update((FN_NUMBER + " " + number + " " + dateTime).getBytes());
        JsonObject params = new JsonObject();
        params.addProperty("fiscalDocumentNumber", number);
        params.addProperty("fiscalDocumentSign", sign.getValue());
        params.addProperty("fiscalDocumentDateTime", dateTime);
        params.addProperty("shiftNumber", shiftNumber);
        params.addProperty("fnNumber", FN_NUMBER);
        params.addProperty("registrationNumber", REGISTRATION_NUMBER);
        return params;
    }

    private static long cents(JsonElement sum) {
        return Math.round(sum.getAsDouble() * 100);
    }

    private int ok() {
        errorCode = 0;
        errorDescription = "";
        return 0;
    }

    private int fail(int code, String description) {
        errorCode = code;
        errorDescription = description;
        return -1;
    }
}
