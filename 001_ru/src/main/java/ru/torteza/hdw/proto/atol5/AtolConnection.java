/*
 * Wraps the Atol driver object Fptr in a JSON command interface. Each public method builds a JSON
 * text, either a bare {"type": ...} object or a Gson-serialized request. It passes that text to
 * processJson and maps the reply to a typed object with the same Gson instance. connect has to
 * succeed before commands are sent, and disconnect closes the driver. Negative driver results
 * become exceptions in checkResult.
 */
package ru.torteza.hdw.proto.atol5;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.slf4j.Logger;

import ru.atol.drivers10.fptr.Fptr;
import ru.torteza.hdw.CodeException;
import ru.torteza.io.serial.SerialPort;

public class AtolConnection {
    /**
     * Pretty-printing Gson with a fixed date pattern, used both to write requests and to read
     * replies.
     */
    private final Gson gson;
    private final Fptr fptr;
    private final Logger logger;
    /**
     * Serialized to JSON and handed to the driver on each connect.
     */
    private final Settings settings;
    /**
     * Text form of the endpoint, returned by getAddress and not used to connect.
     */
    private final String address;

    private AtolConnection(Settings settings, String address, int model, Logger logger) {
        // model must lie in 0..500 inclusive; Atol5Printer passes 500.
        if (model < 0 || model > 500) {
            throw new IllegalArgumentException("Model must be in range 0..500");
        }
        if (logger == null) {
            throw new IllegalArgumentException("Log is null");
        }
        this.logger = logger;
        gson = new GsonBuilder().setPrettyPrinting()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        fptr = new Fptr();
        this.settings = settings;
        this.address = address;
    }

    public AtolConnection(String host, Integer port, int model, Logger logger) {
        // A null port falls back to 5555 in both the settings and the address, so host h with no
        // port gives "h:5555".
        this(new Settings(model, host, port == null ? "5555" : port + ""), host + ":" + (port == null ? "5555" : port + ""), model, logger);
    }

    public AtolConnection(SerialPort port, int model, Logger logger) {
        this(new Settings(model, port), port.asStr(), model, logger);
    }

    /**
     * Settings are applied before open. Driver errors are rethrown as IOException, and an open
     * that returns success while isOpened is false also fails.
     */
    public void connect() throws IOException {
        try {
            checkResult("setSettings", fptr.setSettings(gson.toJson(settings)));
            checkResult("open", fptr.open());
            if (!fptr.isOpened()) {
                throw new IOException("Connection failed");
            }
        } catch (CodeException e) {
            throw new IOException(e);
        }
    }

    public void disconnect() {
        try {
            checkResult("close", fptr.close());
        } catch (CodeException | IOException e) {
            logger.error("Error on close connection", e);
        }
    }

    public String getAddress() {
        return address;
    }

    public DeviceStatusWrap getDeviceStatus(boolean track) throws CodeException, IOException {
        return executeCommand("getDeviceStatus", DeviceStatusWrap.class, track);
    }

    public DeviceInfoWrap getDeviceInfo(boolean track) throws CodeException, IOException {
        return executeCommand("getDeviceInfo", DeviceInfoWrap.class, track);
    }

    public FnInfoWrap getFnInfo(boolean track) throws CodeException, IOException {
        return executeCommand("getFnInfo", FnInfoWrap.class, track);
    }

    public OfdStatus getOfdExchangeStatus(boolean track) throws CodeException, IOException {
        return executeCommand("ofdExchangeStatus", OfdStatus.class, track);
    }

    public MarkCodeBeginValidationResult beginMarkCodeValidation(ImcParams imcParams) throws CodeException, IOException {
        return executeRequest(new MarkCodeBeginValidation(imcParams), MarkCodeBeginValidationResult.class, false);
    }

    public void cancelMarkCodeValidation() throws CodeException, IOException {
        // A null class makes executeJson return right after processJson without reading a reply.
        executeCommand("cancelMarkingCodeValidation", null, false);
    }

    public MarkCodeValidationStatus getMarkCodeValidationStatus() throws CodeException, IOException {
        return executeCommand("getMarkingCodeValidationStatus", MarkCodeValidationStatus.class, true);
    }

    public MarkCodeAccept acceptMarkCode() throws CodeException, IOException {
        return executeCommand("acceptMarkingCode", MarkCodeAccept.class, true);
    }

    public void sendRequest(NonFiscalRequest request) throws CodeException, IOException {
        // The reply to a non-fiscal request is never read.
        sendRequestVoid(request);
    }

    public FiscalResponseWrap sendFiscal(RequestFiscal request) throws CodeException, IOException {
        return executeRequest(request, FiscalResponseWrap.class, true);
    }

    public FiscalResponseWrap openShift(boolean printReceipt) throws CodeException, IOException {
        // printReceipt is inverted into the electronically flag, so false asks for no paper
        // document.
        return executeRequest(new ReceiptBuilder("openShift").setElectronically(!printReceipt).build(),  FiscalResponseWrap.class, true);
    }

    public FiscalResponseWrap closeShift(boolean printReceipt) throws CodeException, IOException {
        return executeRequest(new ReceiptBuilder("closeShift").setElectronically(!printReceipt).build(),  FiscalResponseWrap.class, true);
    }

    public void printXReport() throws CodeException, IOException {
        executeRequest(new ReceiptBuilder("reportX").build(), null, true);
    }

    private <T> T executeCommand(String cmd, Class<T> clazz, boolean trackProblems) throws CodeException, IOException {
        // The command name is placed between quotes as it stands, so only plain names like those
        // above fit here.
        return executeJson(cmd, "{\"type\": \"" + cmd + "\"}", clazz, trackProblems);
    }

    private <T> T executeRequest(Request2 request, Class<T> clazz, boolean trackProblems) throws CodeException, IOException {
        String str = gson.toJson(request);

        // Only requests that ask for it are logged at info level; every request is also logged at
        // debug level in executeJson.
        if (request.isLogRequest()) {
            logger.info("Request: {}", str);
        }

        return executeJson(request.getType(), str, clazz, trackProblems);
    }

    private void sendRequestVoid(Request2 request) throws CodeException, IOException {
        executeJson(request.getType(), gson.toJson(request), null, false);
    }

    private <T> T executeJson(String cmd, String json, Class<T> clazz, boolean trackProblems) throws CodeException, IOException {
        String errCode;
        try {
            // prettyJson runs even when debug logging is off, so request text that does not parse
            // ends as IOException before anything is sent.
            logger.debug("Request:\n{}", prettyJson(json));

            // The same driver parameter carries the request in and the reply out, so the reply is
            // read right after processJson.
            fptr.setParam(65645, json);
            checkResult("processJson", fptr.processJson());

            if (clazz == null) {
                return null;
            }

            // errCode holds the reply JSON. A reply that Gson cannot parse surfaces as
            // IOException.
            errCode = fptr.getParamString(65645);
            logger.debug("Response on '{}' command:\n{}", cmd, prettyJson(errCode));
            return gson.fromJson(errCode, clazz);
        } catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }

    private void checkResult(String funcName, int result) throws CodeException, IOException {
        // A result of zero or more means success.
        if (result >= 0) {
            return;
        }

        int errorCode = fptr.errorCode();

        logger.info("Error code={} on process func={}", errorCode, funcName);

        String message = fptr.errorDescription();

        // Code 2 is raised as IOException and every other code as CodeException, so callers treat
        // the two differently.
        if (errorCode == 2) {
            throw new IOException("Error when executing function '" +
                    funcName + "', error=" + errorCode + ", message=" + message);
        } else {
            throw new CodeException(errorCode, message);
        }

    }

    private String prettyJson(String json) {
        return gson.toJson(JsonParser.parseString(json));
    }
}
