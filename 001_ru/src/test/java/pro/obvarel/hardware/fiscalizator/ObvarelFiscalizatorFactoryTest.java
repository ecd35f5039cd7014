/*
 * Runs the fiscalizator factory end to end against a small HTTP service on the loopback address.
 * Each test writes fiscalizator.properties into a temporary directory and hands the file to
 * ObvarelFiscalizatorFactory.create. The sale test then starts the device threads, waits for the
 * first state, queues one job, and checks both what the job hears and what the service received.
 * The service answers the register-list path with KKM_LIST and every other path with TICKET, and
 * it records each TradeOperation body in trades. stop interrupts the device threads and shuts the
 * service down after every test.
 */
package pro.obvarel.hardware.fiscalizator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.FiscalOperation;
import ru.torteza.hdw.dev.printer.FiscalOperationBuilder;

/**
 * fiscalizator.properties as the daemon reads it, with the oofdkz driver talking to a local
 * service.
 */
class ObvarelFiscalizatorFactoryTest {

    /**
     * One register that is not offline, blocked or marked with an invalid token. Its reg_info
     * supplies the legal name, tax number, market and device numbers that the result must echo,
     * and ofd_id 70 must come back in the trade request as kkm_ofd_id.
     */
    private static final String KKM_LIST = "{\"response_code\":0,\"response_data\":[{\"ID\":7,\"is_offline\":false,"
            + "\"is_blocked\":false,\"is_invalid_token\":false,\"ofd_id\":70,\"vendor_id\":\"v\",\"reg_info\":{"
            + "\"org\":{\"title\":\"Org LLP\",\"inn\":\"123456789012\"},"
            + "\"kkm\":{\"serial_number\":\"SN-1\",\"fns_kkm_id\":\"REG-1\"},"
            + "\"pos\":{\"title\":\"Kiosk\",\"address\":\"Main st 1\"}}}]}";
    /**
     * Reply to every call other than the register list, TradeOperation included; its fiscal_id and
     * qr_code end up in the result.
     */
    private static final String TICKET = "{\"response_code\":0,\"response_data\":{\"fiscal_id\":\"F-9\",\"qr_code\":\"QR-9\"}}";

    @TempDir
    Path dir;

    private HttpServer server;
    private FiscalizatorDevice device;
    /**
     * Bodies of TradeOperation requests, added on the server thread and read on the test thread,
     * hence a blocking queue.
     */
    private final BlockingQueue<String> trades = new LinkedBlockingQueue<>();

    @AfterEach
    void stop() {
        if (device != null) {
            // The test starts the device threads and leaves them running, so they are interrupted
            // here, also after a failed assertion.
            device.getThreads().forEach(Thread::interrupt);
        }
        if (server != null) {
            // A delay of 0 closes the service at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    private File conf(String text) throws Exception {
        File conf = dir.resolve("fiscalizator.properties").toFile();
        Files.writeString(conf.toPath(), text);
        return conf;
    }

    private void startService() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The choice goes only by the end of the path, so any prefix before the method name
            // still matches.
            String answer = path.endsWith("/GetKKMList") ? KKM_LIST : TICKET;
            // The body is queued before the response is sent, so by the time the driver has its
            // ticket the trade body is already in trades.
            if (path.endsWith("/TradeOperation")) {
                trades.add(body);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @Test
    void saleIsFiscalizedOnTheUsableRegister() throws Exception {
        startService();
        device = ObvarelFiscalizatorFactory.create(conf("type=oofdkz\nurl=http://127.0.0.1:" + server.getAddress().getPort()
                + "\npin.admin=1234\npin.operator=5678\n"));
        BlockingQueue<DeviceState> states = new LinkedBlockingQueue<>();
        FiscalizatorDriver driver = device.getDriver();
        // The listener is added before the threads start, so the first state cannot be missed.
        driver.addStateListener(states::add);
        device.getThreads().forEach(Thread::start);
        // The first state reported must be 0. If none comes within 30 seconds, poll yields null
        // and the test fails.
        assertEquals(0, states.poll(30, TimeUnit.SECONDS).getState());

        FiscalOperation operation = new FiscalOperationBuilder(5)
                .addItems(List.of(new FiscalItem(1, "Tea", 4, 15000, 2000, null, null, 1, null, null, null)))
                .setCashlessSum(30000)
                .build();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        driver.addJob(new FiscalizatorJob() {
            @Override
            public FiscalOperation getOperation() {
                return operation;
            }

            @Override
            public void complete(FiscalizatorResult result) {
                results.add(result);
            }

            @Override
            public void fail() {
                results.add("failed");
            }
        });

        // If fail runs instead, the string "failed" is queued and this cast throws. A timeout
        // gives null, and the next line throws.
        FiscalizatorResult result = (FiscalizatorResult) results.poll(30, TimeUnit.SECONDS);
        assertEquals("Org LLP", result.getLegalName());
        assertEquals("123456789012", result.getTaxNumber());
        assertEquals("Kiosk", result.getMarketName());
        assertEquals("Main st 1", result.getMarketAddress());
        assertEquals("SN-1", result.getDeviceSerialNumber());
        assertEquals("REG-1", result.getDeviceRegistrationNumber());
        assertEquals("QR-9", result.getQrCode());
        assertEquals("F-9", result.getFiscalId());
        String trade = trades.poll(5, TimeUnit.SECONDS);
        // the operator pin and register go out, and 2 pieces at 150.00 make 300.00
        assertTrue(trade.contains("\"pin\": \"5678\"") && trade.contains("\"kkm_ofd_id\": 70") && trade.contains("300.0"), trade);
    }

    @Test
    void missingTypeOrInactiveDriverIsRefused() throws Exception {
        assertEquals("Property 'type' is not found or empty",
                assertThrows(FiscalizatorCreatingException.class, () -> ObvarelFiscalizatorFactory.create(conf("url=x\n"))).getMessage());
        // This case has no url, so the active flag is refused before any driver setting is needed.
        assertEquals("Driver is not active",
                assertThrows(FiscalizatorCreatingException.class, () -> ObvarelFiscalizatorFactory.create(conf("type=oofdkz\nactive=false\n"))).getMessage());
        assertEquals("Factory for 'nope' is not found",
                assertThrows(FiscalizatorCreatingException.class, () -> ObvarelFiscalizatorFactory.create(conf("type=nope\n"))).getMessage());
    }
}
