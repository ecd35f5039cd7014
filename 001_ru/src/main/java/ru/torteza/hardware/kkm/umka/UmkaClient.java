/*
 * Wraps the cash register's HTTP JSON interface. Each operation builds an OkHttp request against a
 * fixed-port URL on the configured host and runs it through execute and readBody. It then parses
 * the reply with Gson and passes the result through requireResponse, which rejects null. Status
 * and shift calls are GETs, while text printing and fiscal checks POST a Gson-serialized body.
 * Every request carries the same basic-auth header, and every reply is logged pretty-printed. The
 * only mutable state is lastStatus, which fetchStatus uses to log a full status only when it
 * differs from the previous one.
 */
package ru.torteza.hardware.kkm.umka;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;

class UmkaClient {
    /**
     * Content type for the POST bodies in sendPrintText and sendFiscalCheck; OkHttp encodes the
     * string body with the charset named here.
     */
    private static final MediaType jsonMediaType
            = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final Gson gson;
    private final String baseHost;
    private final Logger log;

    /**
     * Null until the first fetchStatus call, so the first fetch always logs the whole reply.
     */
    private Status lastStatus;

    /**
     * Rejects a null or empty host and a null logger at construction, because buildUrl and every
     * request log rely on both.
     */
    UmkaClient(String baseHost, Logger log) {
        if (baseHost == null || baseHost.isEmpty()) {
            throw new IllegalArgumentException("Url is null or empty");
        }
        if (log == null) {
            throw new IllegalArgumentException("Log is null");
        }
        this.baseHost = baseHost;
        this.log = log;
        // A read that waits longer than 60 seconds ends in an IOException from execute; connect
        // and write timeouts keep OkHttp's defaults.
        this.httpClient = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // Pretty printing shapes both the logged text and the JSON actually sent in POST bodies;
        // dates use a 'T'-separated form with no time zone.
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
    }

    Status fetchStatus() throws IOException {
        String content = execute(new Request.Builder()
                .url(buildUrl("cashboxstatus.json"))
                .addHeader("Authorization", credentials())
                .build());

        StatusResult res = gson.fromJson(content, StatusResult.class);

        Status status = requireResponse(res.getCashboxStatus());

        // Compared through Status.equals; an unchanged status logs only a short line instead of
        // the whole reply.
        if (!status.equals(lastStatus)) {
            log.info("New status result: {}", prettyJson(content));
            lastStatus = status;
        } else {
            log.info("Done, status has not change");
        }
        return status;
    }

    /**
     * The print query parameter is 1 or 0 depending on withReport; closeCycle builds its request
     * the same way.
     */
    TransportDoc openCycle(boolean withReport) throws IOException {
        String content = execute(new Request.Builder()
                .url(buildUrl("cycleopen.json?print=" + (withReport ? "1" : "0")))
                .addHeader("Authorization", credentials())
                .build());
        log.info("Result: {}", prettyJson(content));
        return requireResponse(gson.fromJson(content, TransportDoc.class));
    }

    public TransportDoc closeCycle(boolean withReport) throws IOException {
        String content = execute(new Request.Builder()
                .url(buildUrl("cycleclose.json?print=" + (withReport ? "1" : "0")))
                .addHeader("Authorization", credentials())
                .build());
        log.info("Result: {}", prettyJson(content));
        return requireResponse(gson.fromJson(content, TransportDoc.class));
    }

    public TransportDoc printLines(List<Object> lines) throws IOException {
        TextData textData = new TextData(lines);
        TextDocument document = new TextDocument(true, null, textData, null);

        return sendPrintText(new PrintTextRequest(document));
    }

    /**
     * Serializes with the same pretty-printing Gson, logs the body, POSTs it and parses the reply
     * as a TransportDoc, like sendFiscalCheck.
     */
    private TransportDoc sendPrintText(PrintTextRequest req) throws IOException {
        String json = gson.toJson(req);
        log.info("Request content: {}", json);
        RequestBody body = RequestBody.create(jsonMediaType, json);
        String content = execute(new Request.Builder()
                .url(buildUrl("printtext.json"))
                .addHeader("Authorization", credentials())
                .post(body)
                .build());
        log.info("Result: {}", prettyJson(content));
        return requireResponse(gson.fromJson(content, TransportDoc.class));
    }

    public TransportDoc sendFiscalCheck(TransportDoc transportDoc) throws IOException {
        String json = gson.toJson(transportDoc);
        log.info("Request content: {}", json);

        RequestBody body = RequestBody.create(jsonMediaType, json);
        String content = execute(new Request.Builder()
                .url(buildUrl("fiscalcheck.json"))
                .addHeader("Authorization", credentials())
                .post(body)
                .build());
        log.info("Result: {}", prettyJson(content));
        return requireResponse(gson.fromJson(content, TransportDoc.class));
    }


    private String credentials() {
        return Credentials.basic("1", "1");
    }

    /**
     * try-with-resources closes the response after its body is read; an IOException from the call
     * or from readBody is logged and rethrown unchanged.
     */
    private String execute(Request request) throws IOException {
        log.info("Request: {}", request);
        Call call = httpClient.newCall(request);
        try (Response resp = call.execute()) {
            return readBody(resp);
        } catch (IOException ex) {
            log.error("Error on execute request", ex);
            throw ex;
        }
    }

    /**
     * Any code other than 200, other 2xx codes included, counts as failure, and a missing or empty
     * body also throws, so callers only ever get non-empty text.
     */
    private String readBody(Response response) throws IOException {
        if (response.code() != 200) {
            throw new IOException("Wrong http error code: " + response.code());
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            throw new IOException("No response body");
        }
        String res = responseBody.string();
        if (res == null || res.isEmpty()) {
            throw new IOException("No response body");
        }

        return res;
    }

    private String buildUrl(String path) {
        return "http://" + baseHost + ":8088/" + path;
    }

    /**
     * Turns a null parse result into an IOException, so callers never receive null.
     */
    private <T> T requireResponse(T res) throws IOException {
        if (res == null) {
            log.error("Error on parse: response is null");
            throw new IOException("Response is null");
        }
        return res;
    }

    /**
     * Re-parses the text and re-serializes it with the pretty-printing Gson; used only for log
     * output.
     */
    private String prettyJson(String json) {
        return gson.toJson(JsonParser.parseString(json));
    }
}
