/*
 * Stand-in for the OOFD fiscalizator service that the oofdkz driver
 * (pro.obvarel.hardware.fiscalizator.oofdkz.OofdApi) talks to, on 127.0.0.1:
 * - POST /GetKKMList with the admin pin of the data file answers its one register, with the
 *   documents registered so far; another pin gets an error answer;
 * - POST /TradeOperation with the operator pin for that register registers the sale: it answers a
 *   fiscal id counting up and a QR string made of the request's time, register, total and the id.
 * Start: java -cp <stubs jar>:<gson jar> stub.server.FiscalizatorServer <port> [<data file>]
 */
package stub.server;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class FiscalizatorServer {

    private final JsonObject data;
    /** Starts from the clock, so a restarted service never repeats a fiscal id. */
    private long lastFiscalId = System.currentTimeMillis() / 1000;
    private int documentCount;

    private FiscalizatorServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: FiscalizatorServer <port> [<data file>]");
            System.exit(1);
        }
        HttpServer http = start(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/data/fiscalizator.json"));
        log("Listening on 127.0.0.1:" + http.getAddress().getPort());
    }

    /** Serves the data file's register on the port (0: any free one) until the process ends. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        FiscalizatorServer server = new FiscalizatorServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            JsonObject answer = new JsonObject();
            int status = 200;
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new IllegalArgumentException("Wrong method " + exchange.getRequestMethod());
                }
                JsonObject request = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (path.endsWith("/GetKKMList")) {
                    answer.add("response_data", kkmList(request));
                } else if (path.endsWith("/TradeOperation")) {
                    answer.add("response_data", trade(request));
                } else {
                    throw new IllegalArgumentException("Unknown request " + path);
                }
                answer.addProperty("response_code", 0);
            } catch (RuntimeException e) {
                status = 400;
                answer.addProperty("response_code", 1);
                answer.addProperty("response_data", e.getMessage());
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + status + " " + answer.get("response_data"));
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
        }
    }

    private JsonElement kkmList(JsonObject request) {
        checkPin(request, "adminPin");
        JsonObject kkm = data.getAsJsonObject("kkm").deepCopy();
        kkm.addProperty("shift_document_number", documentCount);
        JsonArray list = new JsonArray();
        list.add(kkm);
        return list;
    }

    private JsonElement trade(JsonObject request) {
        checkPin(request, "operatorPin");
        JsonElement kkmId = data.getAsJsonObject("kkm").get("ofd_id");
        if (!kkmId.equals(request.get("kkm_ofd_id"))) {
            throw new IllegalArgumentException("Unknown register " + request.get("kkm_ofd_id"));
        }
        long total = 0;
        long paid = 0;
        for (JsonElement item : request.getAsJsonArray("items")) {
            total += cents(item.getAsJsonObject().getAsJsonObject("commodity").get("sum"));
        }
        for (JsonElement payment : request.getAsJsonArray("payments")) {
            paid += cents(payment.getAsJsonObject().get("sum"));
        }
        if (paid < total) {
            throw new IllegalArgumentException("Wrong sums: items " + total / 100.0 + ", payments " + paid / 100.0);
        }
        documentCount++;
        String fiscalId = String.valueOf(++lastFiscalId);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("fiscal_id", fiscalId);
        String time = request.get("date_time").getAsString().replaceAll("[-:]", "");
        ticket.addProperty("qr_code", "https://receipt.invalid/?t=" + time + "&f=" + kkmId + "&s=" + total / 100.0
                + "&i=" + fiscalId);
        return ticket;
    }

    private void checkPin(JsonObject request, String key) {
        if (!data.get(key).equals(request.get("pin"))) {
            throw new IllegalArgumentException("Wrong pin");
        }
    }

    private static long cents(JsonElement sum) {
        return Math.round(sum.getAsDouble() * 100);
    }

    private static void log(String message) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + message);
    }
}
