/*
 * Sends HTTP requests through OkHttp and wraps each reply in an HttpResponse. The public get,
 * post, put and postFile calls all go through send. send checks the URL and method, builds the
 * query string, and creates either a JSON text body or a multipart file body. Text requests use
 * the normal client with one attempt. File uploads use a second client with fifteen times the
 * timeout and up to three attempts, and they log progress in 5% steps.
 */
package pro.obvarel.client.rest.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.ProxySettings;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.client.rest.http.progress.ProgressRequestBody;
import pro.obvarel.client.rest.util.MediaTypes;
import pro.obvarel.model.point.upload.UploadFile;

public class HttpClient {
  private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
  private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);

  private final OkHttpClient client;
  /**
   * Built with the same proxy settings as client but used only for multipart uploads, so long
   * transfers get longer read and write timeouts.
   */
  private final OkHttpClient uploadClient;

  public HttpClient(int timeout, ProxySettings proxySettings) {
    this.client = ClientFactory.createClient(timeout, proxySettings);
    // With timeout 30, uploads get 450-second read and write timeouts; the connect timeout is 60
    // seconds in both clients.
    this.uploadClient = ClientFactory.createClient(timeout * 15, proxySettings);
  }

  public HttpResponse get(String url, Map<String, String> headers, Map<String, String> urlParams)
      throws ObvarelServiceException {
    // createTextBody turns the empty body into a null RequestBody, so GET sends no body.
    return send(url, HttpMethods.GET, headers, urlParams, "", null);
  }

  public HttpResponse post(String url, Map<String, String> headers, Map<String, String> urlParams,
                           String body) throws ObvarelServiceException {
    return sendWithBody(url, HttpMethods.POST, headers, urlParams, body);
  }

  public HttpResponse postFile(String url, Map<String, String> headers, Map<String, String> urlParams,
                               UploadFile uploadFile) throws ObvarelServiceException {
    // A null body with a non-null file makes send build a multipart body and route the call to
    // uploadClient.
    return send(url, HttpMethods.POST, headers, urlParams, null, uploadFile);
  }

  public HttpResponse put(String url, Map<String, String> headers, Map<String, String> urlParams,
                          String body) throws ObvarelServiceException {

    return sendWithBody(url, HttpMethods.PUT, headers, urlParams, body);
  }

  private HttpResponse sendWithBody(String url, HttpMethods method,
                                    Map<String, String> headers, Map<String, String> urlParams,
                                    String body) throws ObvarelServiceException {
    // POST and PUT come through here, so a null or empty JSON body fails before any request is
    // built.
    if (body == null || "".equals(body)) {
      throw new IllegalArgumentException(method.toString() + " method cant have empty body");
    }
    return send(url, method, headers, urlParams, body, null);
  }

  private HttpResponse send(String url, HttpMethods methods, Map<String, String> headers,
                            Map<String, String> urlParams, String body, UploadFile uploadFile)
      throws ObvarelServiceException {
    if (url == null || "".equals(url)) {
      throw new IllegalArgumentException("Url is not set");
    }

    if (methods == null) {
      throw new IllegalArgumentException("Method is not set");
    }

    // An empty map is treated like null so buildUrl does not append a lone '?'.
    if (urlParams != null && urlParams.isEmpty()) {
      urlParams = null;
    }

    Request httpRequest = new Request.Builder()
        .url(buildUrl(url, urlParams))
        .headers(Headers.of(headers))
        .method(methods.toString(),
            uploadFile == null ? createTextBody(body) : createFileBody(uploadFile))
        .build();

    // Whether a file is present decides both the client used and, in execute, the number of
    // attempts.
    return execute(uploadFile == null ? this.client : this.uploadClient, httpRequest, uploadFile != null);
  }

  private HttpResponse execute(OkHttpClient client, Request httpRequest, boolean isUploadFile) throws ObvarelServiceException {
    int numAttempts = isUploadFile ? 3 : 1;
    return executeAttempts(client, httpRequest, numAttempts);
  }

  private HttpResponse executeAttempts(OkHttpClient client, Request httpRequest, int numAttempts) throws ObvarelServiceException {
    logger.info("Attempts left : {}", numAttempts);
    // try-with-resources closes the response after the body is read fully into bytes. The same
    // bytes are kept raw and also decoded as UTF-8 text, and a missing body yields an empty array.
    try (Response response = client.newCall(httpRequest).execute()) {
      final byte[] bytes = (response.body() != null ? response.body().bytes() : new byte[]{});
      return new HttpResponse(response.headers().toMultimap(), response.code(),
          new String(bytes, StandardCharsets.UTF_8), bytes);
    } catch (IOException e) {
      logger.error("Error on http request", e);
      // Non-2xx responses are returned, not retried. Only an IOException leads to another attempt,
      // and the last one is wrapped in ObvarelServiceException.
      if (numAttempts <= 1) {
        throw new ObvarelServiceException(e);
      }
      // The recursion counts down. With 3 attempts an upload is tried at 3, 2 and 1, and the
      // failure at 1 is thrown.
      return executeAttempts(client, httpRequest, numAttempts - 1);
    }
  }

  private static RequestBody createTextBody(String body) {
    if (body == null || "".equals(body)) {
      return null;
    }
    return RequestBody.create(body, JSON_MEDIA_TYPE);
  }

  private static RequestBody createFileBody(UploadFile uploadFile) {
    // This block only logs the detected type; any exception here is logged as a warning and the
    // upload goes on.
    try {
      logger.info("MediaType : " + MediaTypes.getMediaType(uploadFile.getFile()));
      logger.info("MediaType parse : " + MediaType.parse(MediaTypes.getMediaType(uploadFile.getFile())));
    } catch (Exception e) {
      logger.warn("Error to get MediaType file", e);
    }

    final String fileName = uploadFile.getFile().getName();
    // Size is integer-divided by 1024, so a 1500-byte file is logged as 1 KB.
    logger.info("Need upload file: [real_file_name = '{}', file_size = '{} KB']",
        uploadFile.getFile().getParent() + "/" + uploadFile.getFile().getName(),
        uploadFile.getFile().length() / 1024);
    // The file goes into a single form part named 'file', with its own name and a media type from
    // MediaTypes, which falls back to text/plain.
    RequestBody requestBody = new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart(
            "file",
            fileName,
            RequestBody.create(
                uploadFile.getFile(),
                MediaType.parse(MediaTypes.getMediaType(uploadFile.getFile()))))
        .build();

    // The lambda can only capture effectively final locals, so the last logged percent lives in
    // this mutable holder shared across progress callbacks.
    AtomicLong lastPercent = new AtomicLong(0);
    return new ProgressRequestBody(requestBody, (bytesWritten, contentLength) -> {
      // Integer math: with contentLength 2000 and 100 bytes written, percent is 5. A percent is
      // logged only when it differs from the last logged value and is a multiple of 5. So 0% is
      // never logged, and the first logged step also prints the start message.
      long percent = (100 * bytesWritten) / contentLength;
      if (lastPercent.get() != percent && percent % 5 == 0) {
        if (lastPercent.get() == 0) {
          logger.info("Start upload file '{}'", fileName);
        }
        logger.info("File '{}' upload process: complete on {}%", fileName, percent);
        lastPercent.set(percent);

        if (percent == 100) {
          logger.info("File '{}' upload success", fileName);
        }
      }
    });
  }

  private static String buildUrl(String url, Map<String, String> urlParams) {
    StringBuilder sb = new StringBuilder();
    sb.append(url);
    if (urlParams != null) {
      sb.append("?");
      for (Map.Entry<String, String> entry : urlParams.entrySet()) {
        sb.append(entry.getKey());
        sb.append("=");
        sb.append(entry.getValue());
        sb.append("&");
      }
    }
    return sb.toString();
  }
}
