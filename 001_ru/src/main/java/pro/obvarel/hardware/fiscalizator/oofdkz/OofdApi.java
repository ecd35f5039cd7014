/*
 * Talks to the fiscal service over HTTP. Each public call serializes a request with Gson, POSTs it
 * as JSON to a path appended to the base URL, and turns the reply into an OofdResult. execute
 * sends the request, and parseResponse reads the whole body into a RawResult. An HTTP 200 reply is
 * parsed as the expected Answer type; any other status goes through parseError, which reads the
 * body as an Answer carrying a text message. The constructor builds one OkHttp client and one Gson
 * instance, and every call shares them.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmList;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdKkmStateDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdTicketDto;
import pro.obvarel.hardware.fiscalizator.oofdkz.dto.OofdTradeOperationDto;

public class OofdApi {
    private static final MediaType jsonMediaType =
            MediaType.parse("application/json; charset=utf-8");

    private final Logger log = LoggerFactory.getLogger("ru.obvarel.hardware.fiscalizator.oofdkz.OofdApi");
    private final OkHttpClient client;
    private final Gson gson;
    private final URL url;

    public OofdApi(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("Url is null");
        }
        this.url = url;
        // Read, write and connect each time out after seven seconds, so a silent server makes the
        // call fail with an IOException instead of hanging.
        this.client = new OkHttpClient().newBuilder()
                .readTimeout(7, TimeUnit.SECONDS)
                .writeTimeout(7, TimeUnit.SECONDS)
                .connectTimeout(7, TimeUnit.SECONDS)
                .build();
        // Dates are written and read in this pattern, which has no time zone part.
        this.gson = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    }

    public OofdResult<OofdKkmList> getKkmList(String adminPin) throws IOException {
        RequestBody body = RequestBody.create(gson.toJson(new PinRequest(adminPin)), jsonMediaType);
        RawResult raw = execute(new Request.Builder()
                .url(url + "/GetKKMList")
                .post(body)
                .build());
        if (raw.isOk()) {
            Type type = new TypeToken<Answer<List<OofdKkmStateDto>>>(){}.getType();
            Answer<List<OofdKkmStateDto>> resp = gson.fromJson(raw.getBody(), type);
            // The result code comes from response_code in the body, not from the HTTP status, so a
            // 200 reply can still report a failure.
            resp = checkResponse(resp);
            return new OofdResult<>(resp.getResponseCode(), "Ok",
                    new OofdKkmList(resp.getResponseData()));
        }
        return parseError(raw);
    }

    public OofdResult<OofdTicketDto> tradeOperation(OofdTradeOperationDto operation) throws IOException {
        String json = gson.toJson(operation);
        log.info("Request: {}", json);
        RequestBody body = RequestBody.create(json, jsonMediaType);
        RawResult raw = execute(new Request.Builder()
                .url(url + "/TradeOperation")
                .post(body)
                .build());
        if (raw.isOk()) {
            Type type = new TypeToken<Answer<OofdTicketDto>>(){}.getType();
            Answer<OofdTicketDto> resp = gson.fromJson(raw.getBody(), type);
            resp = checkResponse(resp);
            return new OofdResult<>(resp.getResponseCode(), "Ok", resp.getResponseData());
        }
        return parseError(raw);
    }

    private RawResult execute(Request request) throws IOException {
        log.debug("Request: {}", request);
        Call call = client.newCall(request);
        // The body must be read inside this block, because try-with-resources closes the response
        // and its body on exit.
        try (Response response = call.execute()) {
            return parseResponse(response);
        }
        catch (IOException e) {
            log.error("Error on execute request", e);
            throw e;
        }
    }

    private RawResult parseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("No response body");
        }
        String str = body.string();
        // A missing or empty body becomes an IOException, so RawResult always holds non-empty text
        // for Gson to parse.
        if (str == null || str.isEmpty()) {
            throw new IOException("No response body");
        }
        log.info("Answer: {}", str);
        return new RawResult(response.code(), str);
    }

    /**
     * Turns a null parse result into an IOException, so callers can use the returned value without
     * a null check.
     */
    private <T> T checkResponse(T r) throws IOException {
        if (r == null) {
            log.error("Error on parse: response is null");
            throw new IOException("Response is null");
        }
        return r;
    }

    private OofdResult parseError(RawResult rawResult) throws IOException {
        Type type = new TypeToken<Answer<String>>(){}.getType();
        Answer<String> error = checkResponse(gson.<Answer<String>>fromJson(rawResult.getBody(), type));
        // The error text from response_data becomes the message and the data is null, so callers
        // must check isSuccess before calling getData.
        return new OofdResult(error.getResponseCode(), error.getResponseData(), null);
    }

}
