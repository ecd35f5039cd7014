/*
 * Drives a card terminal through an external script: each call starts wscript.exe on Windows or
 * /bin/bash elsewhere with a command and arguments, and waits up to a per-command timeout. The
 * exit code and the files the script leaves in the data directory become a ScriptResult. Those
 * files are <command>_<report>_c for report text, _e for the failure code and _p for key=value
 * fields, all read through UposParser. Payments either hand a parsed CardPaymentResult to the
 * request's listener or map the failure code to an error cause. State checks also prune old files.
 */
package ru.torteza.pos.upos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.ProcessWaiter;
import ru.torteza.pos.TimeoutException;
import ru.torteza.pos.sberbio.SberBioOperation;
import ru.torteza.pos.terminal.AbstractTerminal;
import ru.torteza.pos.terminal.Terminal;
import ru.torteza.pos.terminal.TerminalApiException;

class UposScriptTerminal extends AbstractTerminal {
    /**
     * Computed once at class load; scriptName uses the same platform test to pick the matching
     * script.
     */
    private static final String interpreter = interpreterPath();
    /**
     * Maps codes read from the _e file to listener causes. Codes not listed are reported as
     * COMMON_ERROR where the map is used. -1 is also the value failureResult falls back to when
     * the code file can't be read.
     */
    private static final Map<Integer, PosResultListener.ErrorCause> errorCauses = new HashMap<Integer, PosResultListener.ErrorCause>();
    /**
     * Messages are looked up with the decimal code as key; errorMessage handles missing keys.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle(UposScriptTerminal.class.getPackage().getName() + ".messages");
    private static final Logger log = LoggerFactory.getLogger(UposScriptTerminal.class);

    static {
        errorCauses.put(5109, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE); // 0x13F5
        errorCauses.put(5110, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE); // 0x13F6
        errorCauses.put(572, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);  // 0x023C
        errorCauses.put(507, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);  // 0x01FB

        errorCauses.put(4148, PosResultListener.ErrorCause.CARD_BLOCKED); // 0x1034
        errorCauses.put(2004, PosResultListener.ErrorCause.CARD_BLOCKED); // 0x07D4
        errorCauses.put(579, PosResultListener.ErrorCause.CARD_BLOCKED);  // 0x0243

        errorCauses.put(4137, PosResultListener.ErrorCause.WRONG_PIN); // 0x1029
        errorCauses.put(4455, PosResultListener.ErrorCause.WRONG_PIN); // 0x1167

        errorCauses.put(403, PosResultListener.ErrorCause.USER_NOT_FOUND); // 0x0193

        errorCauses.put(521, PosResultListener.ErrorCause.INSUFFICIENT_FUNDS); // 0x0209
        errorCauses.put(4451, PosResultListener.ErrorCause.INSUFFICIENT_FUNDS); // 0x1163

        errorCauses.put(2000, PosResultListener.ErrorCause.CANCELED_BY_USER); // 0x07D0
        errorCauses.put(4117, PosResultListener.ErrorCause.CANCELED_BY_USER);

        errorCauses.put(2002, PosResultListener.ErrorCause.TIMEOUT); // 0x07D2
        errorCauses.put(4132, PosResultListener.ErrorCause.REJECT_BY_CARD); // 0x1024
        errorCauses.put(4334, PosResultListener.ErrorCause.TIMEOUT); // 0x10EE

        errorCauses.put(-1, PosResultListener.ErrorCause.COMMON_ERROR); // 0xFFFFFFFF
    }

    /**
     * Holds the unpacked script and every report file the script writes; cleanOldFiles prunes it.
     */
    private final File dataDir;
    private final File scriptFile;
    /**
     * When true, failure code 4134, which getState logs as an expired business day, triggers a
     * close-day run and then a retry.
     */
    private final boolean closeDayOnExpire;
    /**
     * Starts at 0, so the first getState call always runs a cleanup pass.
     */
    private long lastCleanup;


    /**
     * The script is copied out of the classpath on every construction, replacing any file already
     * in dir. A copy I/O error is only logged.
     */
    public UposScriptTerminal(File dir, boolean secondVersion, boolean closeDay) {
        if (dir == null) {
            throw new IllegalArgumentException("File dir is null");
        }
        dataDir = dir;
        scriptFile = new File(dir, scriptName(secondVersion));
        closeDayOnExpire = closeDay;

        unpackScript(secondVersion);
    }

    @Override
    public void init() throws TerminalApiException {
        try {
            // Only a failed start or a run longer than 5 seconds raises an exception; the script's
            // exit code is not checked here.
            runCommand("init", 5);
        } catch (ExecException | TimeoutException e) {
            throw new TerminalApiException(e);
        }
    }

    @Override
    public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
        DeviceInfo.DeviceInfoBuilder b = null;
        try {
            ScriptResult r = runCommand("info", 45);
            if (r.isSuccess()) {
                b = UposParser.parseDeviceInfo(r.getDoc());
            }
        } catch (ExecException | TimeoutException e) {
            // игнорируем
        }
        if (b == null) {
            if (!isWindows()) {
                log.warn("Old firmware version detected");
            }
            b = new DeviceInfo.DeviceInfoBuilder(50, "upos").withPort("n/a").withDriver("1.0");
        }
        return b;
    }

    @Override
    public PosTerminal.TerminalResult getResult() {
        try {
            // Any exit other than 0, including the code 6 results, is reported as 1. Totals come
            // from the report text, or are null when there is no report.
            ScriptResult r = runCommand("closeday", 120);
            int resultCode = r.isSuccess() ? 0 : 1;
            return notifyResult(new PosTerminal.TerminalResult(resultCode, "", r.getTerminalId(), r.getDoc(), UposParser.parseTotals(r.getDoc())));
        } catch (ExecException | TimeoutException e) {
            return notifyResult(new PosTerminal.TerminalResult(1, "", "", "", null));
        }
    }

    @Override
    public DeviceState getState() {
        // A missing script, a missing data directory or less than 1 MiB (1,048,576 bytes) of free
        // space all give state -4 before any process is started.
        if (!scriptFile.canRead()) {
            return new PosState(-4);
        }
        if (!dataDir.isDirectory() || dataDir.getFreeSpace() < 1 * 1024 * 1024) {
            return new PosState(-4);
        }
        cleanOldFiles();
        try {
            ScriptResult r = runCommand("ping", 45);
            // isFailure is checked first, and a failure result always carries a non-null code, so
            // the unboxing comparisons only see real values. With code 4134 and closeDayOnExpire,
            // the day is closed and, if that succeeds, a second ping decides the state. If closing
            // fails, the first ping's failure stands.
            if (r.isFailure() && r.getUposCode() == 4134 && closeDayOnExpire) {
                log.info("Business day expire, close it");
                if (getResult().isSuccess()) {
                    log.info("Ping again");
                    r = runCommand("ping", 45);
                }
            } else if (r.isFailure() && r.getUposCode() == 0x10CD) {
                log.info("Function is not supported");
                return new PosState(0);
            }
            return r.isSuccess() ? new PosState(0) : new PosState(-7);
        } catch (ExecException | TimeoutException e) {
            return new PosState(-7);
        }
    }

    @Override
    public void execute(CashlessOperation request) {
        log.info("--------------------------------------");
        String time = timestamp();
        try {
            TickSnapshot snapshot = Ticker.snapshot();
            // The sum value is the first argument and the timestamp serves as the report name, so
            // this payment's files are pay_<timestamp>_c, _e and _p, with up to 300 seconds
            // allowed.
            ScriptResult r = execScript("pay", Long.toString(request.getSum().getValue()), null, time, 300);
            if (r.isSuccess()) {
                // Execution time is the number of Ticker ticks elapsed since the snapshot taken
                // before the script started.
                CardPaymentResult res = UposParser.parsePaymentResult(request.getSum(), new File(dataDir, "pay_" + time + "_p"), r.getDoc(), Ticker.getTicks() - snapshot.getStartTicks());
                log.info("Result: {}", res);
                request.getResultListener().onPaymentResult(res);
                log.info("---");
            } else if (r.isFailure()) {
                // After a successful day close, the whole request runs again with a fresh
                // timestamp and this call returns, leaving the listener to the retry. If closing
                // fails, the 4134 failure is reported below.
                if (r.getUposCode() == 4134 && closeDayOnExpire) {
                    log.error("First close business day");
                    if (getResult().isSuccess()) {
                        execute(request);
                        return;
                    }
                }
                // Code 0 on a failure skips the error log but still maps to COMMON_ERROR, since 0
                // has no entry in errorCauses.
                if (r.getUposCode() != 0x0000) {
                    log.error("Error msg: ({}) {}", r.getUposCode(), errorMessage(r.getUposCode()));
                }
                PosResultListener.ErrorCause cause = errorCauses.get(r.getUposCode());
                request.getResultListener().onError(cause != null ? cause : PosResultListener.ErrorCause.COMMON_ERROR);
            } else {
                // Exit codes other than 0 and 1 arrive here as code 6 results.
                request.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (TimeoutException e) {
            // Exceeding the 300-second wait is reported as TIMEOUT, separately from the TIMEOUT
            // causes mapped from terminal codes.
            request.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
        } catch (ExecException | UposParserException e) {
            // A parse error in the _p file after a successful exit is reported as COMMON_ERROR, so
            // the listener gets no partial result.
            log.error("Error on process request", e);
            request.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
        }
    }

    /**
     * Mirrors execute with the bio command: the photo's absolute path is the second argument, and
     * the result files are bio_<timestamp>_*.
     */
    public void executeBio(SberBioOperation bioOperation) {
        log.info("--------------------------------------");
        String time = timestamp();
        CashlessOperation request = bioOperation.getOperation();
        try {
            TickSnapshot snapshot = Ticker.snapshot();
            ScriptResult r = execScript("bio", Long.toString(request.getSum().getValue()), bioOperation.getPhoto().getAbsolutePath(), time, 300);
            if (r.isSuccess()) {
                CardPaymentResult res = UposParser.parsePaymentResult(request.getSum(), new File(dataDir, "bio_" + time + "_p"), r.getDoc(), Ticker.getTicks() - snapshot.getStartTicks());
                log.info("Result: {}", res);
                request.getResultListener().onPaymentResult(res);
                log.info("---");
            } else if (r.isFailure()) {
                if (r.getUposCode() == 4134 && closeDayOnExpire) {
                    log.error("First close business day");
                    if (getResult().isSuccess()) {
                        executeBio(bioOperation);
                        return;
                    }
                }
                if (r.getUposCode() != 0x0000) {
                    log.error("Error msg: ({}) {}", r.getUposCode(), errorMessage(r.getUposCode()));
                }
                PosResultListener.ErrorCause cause = errorCauses.get(r.getUposCode());
                request.getResultListener().onError(cause != null ? cause : PosResultListener.ErrorCause.COMMON_ERROR);
            } else {
                request.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
            }
        } catch (TimeoutException e) {
            request.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
        } catch (ExecException | UposParserException e) {
            log.error("Error on process request", e);
            request.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
        }
    }

    private ScriptResult runCommand(String cmd, int timeout) throws ExecException, TimeoutException {
        // Status commands use the fixed report name "default", so each run uses the same
        // ping_default_*, info_default_* or closeday_default_* file names.
        return runCommandWithArg(cmd, "default", timeout);
    }

    private ScriptResult runCommandWithArg(String cmd, String name, int timeout) throws ExecException, TimeoutException {
        // Both parameters are empty strings, so only the data directory and the report name follow
        // the command.
        return execScript(cmd, "", "", name, timeout);
    }

    private ScriptResult execScript(String command, String param1, String param2, String reportName, int timeout)
            throws ExecException, TimeoutException {
        // Without a readable, non-empty script no process is started, and a code 6 result is
        // returned, the same as for an unexpected exit code.
        if (!scriptFile.isFile() || !scriptFile.canRead() || scriptFile.length() <= 0) {
            log.error("Script: {} is not found", scriptFile.getAbsolutePath());
            return new ScriptResult(6);
        }
        List<String> args = new ArrayList<String>();
        args.add(interpreter);
        args.add(scriptFile.getAbsolutePath());
        args.add(command);
        // "init" gets no arguments beyond its name. Other commands get: sum (if any), optional
        // extra, data dir, report name.
        if (!"init".equals(command)) {
            if (!param1.isEmpty()) {
                args.add(param1);
            }
            if (param2 != null && !param2.isEmpty()) {
                args.add(param2);
            }
            args.add(dataDir.getAbsolutePath());
            args.add(reportName);
        }
        log.info("Exec cmd: {} | timeout={}s", String.join(" ", args), timeout);

        try {
            // Empty params are left out of the argument list, and each argument is passed as one
            // token even if it contains spaces.
            Process p = Runtime.getRuntime().exec(args.toArray(new String[0]));
            // Both output pipes are read on their own threads while the process runs, so a script
            // that writes more than the pipe buffer holds doesn't stall waiting for a reader.
            CompletableFuture<String> out = drain(p.getInputStream());
            CompletableFuture<String> err = drain(p.getErrorStream());

            log.info("Wait for");
            if (ProcessWaiter.waitForExit(p, timeout, TimeUnit.SECONDS)) {
                // join waits until each drain thread has read its stream to the end.
                log.info("Out:\n{}", out.join());
                log.info("Err:\n{}", err.join());
                log.info("--");
                return handleExitCode(p.exitValue(), command, reportName);
            } else {
                log.error("Too long no answer, kill process");
                // destroy asks the process to stop without waiting for it; the caller sees the
                // timeout as an exception rather than as a ScriptResult.
                p.destroy();
                throw new TimeoutException("Response timeout exceeded");
            }
        } catch (IOException e) {
            log.error("Error on process script", e);
            throw new ExecException(e);
        } catch (InterruptedException e) {
            log.error("Interrupted", e);
            // The interrupt flag is restored before wrapping, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new ExecException(e);
        }
    }

    /**
     * Exits 0 and 1 read the report files. Exits 2 to 6 and any other value, negative ones
     * included, collapse to a code 6 result, and only values outside 0 to 6 are logged as wrong.
     */
    private ScriptResult handleExitCode(int exitCode, String command, String name) {
        log.info("Result: {}", exitCode);
        if (exitCode == 0) {
            return successResult(command, name);
        } else if (exitCode == 1) {
            return failureResult(command, name);
        } else if (exitCode >= 2 && exitCode < 7) {
            return new ScriptResult(6);
        } else {
            log.error("Wrong result code: {}", exitCode);
            return new ScriptResult(6);
        }
    }

    private ScriptResult successResult(String command, String name) {
        return new ScriptResult(
                0, null, readTerminalId(command, name), readDocument(command, name)
        );
    }

    private ScriptResult failureResult(String command, String name) {
        // -1 is kept when the _e file is missing or not an integer, and errorCauses maps it to
        // COMMON_ERROR.
        int uposCode = -1;
        try {
            uposCode = UposParser.readExitCode(new File(dataDir, command + "_" + name + "_e"));
            log.info("Real code: {}", uposCode);
        } catch (UposParserException e) {
            log.error("Error on parse code, use common error code", e);
        }
        return new ScriptResult(
                1, uposCode, readTerminalId(command, name), readDocument(command, name)
        );
    }

    private String readDocument(String command, String name) {
        // Report text is decoded as cp1251 on Windows and as UTF-8 elsewhere. Null means there is
        // no _c file, and callers pass it on as a null document.
        String doc = UposParser.readSection(new File(dataDir, command + "_" + name + "_c"), consoleCharset());
        if (doc != null)
            log.info("doc\n{}", doc);
        return doc;
    }

    private String readTerminalId(String command, String name) {
        // The id goes through the full payment parser, so the _p file must hold every key
        // parsePaymentResult requires (TermNum, ClientCard, AuthCode, CardName, CardType,
        // MerchNum, RRN, TrxDate), or the id stays "-1". Only the terminal field of the parsed
        // result is kept.
        File f = new File(dataDir, command + "_" + name + "_p");
        String terminalId = "-1";
        if (f.exists()) {
            try {
                CardPaymentResult fromFile = UposParser.parsePaymentResult(new Sum(10L, "USD"), f, null, 0);
                terminalId = fromFile.getTerminal();
            } catch (UposParserException e) {
                //ignored
            }
        }
        return terminalId;
    }

    @Override
    public Terminal.ResultSource getResultSource() {
        return this;
    }

    private static String timestamp() {
        // Second resolution gives a 13-character name: six date digits, 'T', then six time digits.
        return new SimpleDateFormat("yyMMdd'T'HHmmss").format(new Date());
    }

    /**
     * Reads the stream to its end on a daemon thread, so a stream that never closes can't keep the
     * JVM alive. Bytes are decoded with the platform default charset, and a read error yields "".
     */
    private static CompletableFuture<String> drain(InputStream in) {
        CompletableFuture<String> result = new CompletableFuture<String>();
        Thread t = new Thread(() -> {
            try {
                result.complete(new String(in.readAllBytes()));
            } catch (IOException e) {
                result.complete("");
            }
        }, "upos-drain");
        t.setDaemon(true);
        t.start();
        return result;
    }

    private static String interpreterPath() {
        return isWindows() ? "wscript.exe" : "/bin/bash";
    }

    /**
     * On Windows the secondVersion flag has no effect.
     */
    private String scriptName(boolean secondVersion) {
        if (isWindows()) {
            return "upos.js";
        } else if (secondVersion) {
            return "upos2.sh";
        }
        return "upos.sh";
    }

    private static boolean isWindows() {
        // Any os.name containing "windows", in any letter case, counts.
        String osName = System.getProperty("os.name").toLowerCase(Locale.US);
        return osName.contains("windows");
    }

    private static Charset consoleCharset() {
        return isWindows() ? Charset.forName("cp1251") : StandardCharsets.UTF_8;
    }

    private void unpackScript(boolean secondVersion) {
        String resourceName = scriptName(secondVersion);
        // A relative resource name resolves against this class's package, so the script resources
        // sit next to the class.
        try (InputStream is = UposScriptTerminal.class.getResourceAsStream(resourceName)) {
            Files.copy(is, scriptFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("Can't unpack script", e);
        }
    }

    private void cleanOldFiles() {
        long time = System.currentTimeMillis();
        // 3600 * 1000 is 3,600,000 ms. The timestamp is updated before scanning, so even a scan
        // that lists nothing waits a full hour before the next one.
        if (time - lastCleanup > 3600 * 1000) {//Не чаще, чем 1 раз час
            lastCleanup = time;
            File[] files = dataDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // 2 * 30 * 24 * 3600 is 5,184,000 as int, and multiplying by 1000L yields
                    // 5,184,000,000 ms as long, a value that would overflow int. The script file
                    // itself is never deleted, and failed deletions are ignored.
                    if (!file.equals(scriptFile) && file.lastModified() + 2 * 30 * 24 * 3600 * 1000L < time) {//2 месяца
                        log.info("Remove {}", file.getAbsolutePath());
                        file.delete();
                    }
                }

            }
        }
    }

    private static String errorMessage(int code) {
        try {
            // A missing key throws MissingResourceException, which the catch turns into a generic
            // text carrying the code.
            return messages.getString("" + code);
        } catch (Throwable e) {
            return "Unknown error code: " + code;
        }
    }
}
