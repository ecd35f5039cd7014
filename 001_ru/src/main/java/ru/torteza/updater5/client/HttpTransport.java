/*
 * Downloads a named file from the update server into a local file over HTTP GET. It can delete the
 * old file first, or resume a partial one with a Range request. The URL carries a random query,
 * and the connection uses timeouts and optional Basic credentials. The response code is mapped to
 * a TransportException code. The body is then streamed into the file in chunks while progress is
 * logged.
 */
package ru.torteza.updater5.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpTransport implements Transport {

    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.updater5.client.HttpTransport");
    /**
     * Connect and read timeouts are in milliseconds, 45 seconds each.
     */
    private static int connectTimeout = 45 * 1000;
    private static int readTimeout = 45 * 1000;
    private final UpdateServerParams params;
    private final Random random = new Random();

    public HttpTransport(UpdateServerParams params) {
        if (params == null) {
            throw new NullPointerException("HttpServerParams is null");
        }
        this.params = params;
    }

    @Override
    public void download(String name, File file, boolean overwrite) throws TransportException {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Wrong item: " + name);
        }
        if (file == null) {
            throw new IllegalArgumentException("Destination file is null");
        }
        logger.info("Download '{}' to '{}', overwrite={}", new Object[]{name, file, overwrite});
        // With overwrite, the old file must be deleted first; if it cannot be, nothing is
        // downloaded.
        if (file.exists() && overwrite) {
            boolean removed = file.delete();
            logger.info("Try to remove {}, res={}", new Object[]{file.getAbsolutePath(), removed});
            if (!removed) {
                throw new TransportException(TransportException.PREPARE_ERROR, "Can't remove file: " + file.getAbsolutePath());
            }
        }
        try {
            String url = buildUrl(name);
            logger.info("Download from: {}", new Object[]{url});
            HttpURLConnection connection = openConnection(url);
            long rangeStart = 0;
            // Resumes only when keeping a file longer than 1000 bytes, restarting 50 bytes before
            // its end so the tail is fetched again. A 5000-byte file sends Range bytes=4950-. The
            // header is set before getResponseCode, which sends the request.
            if (!overwrite && file.exists() && file.length() > 1000) {
                rangeStart = file.length() - 50;
                logger.info("Resume from {}", new Object[]{rangeStart});
                connection.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }
            int responseCode = connection.getResponseCode();
            logger.info("Result code: {}", new Object[]{responseCode});
            if (responseCode == 404) {
                throw new TransportException(TransportException.FILE_NOT_EXIST, "File '" + name + "' is not found");
            }
            // 416 means the range start lies beyond the server's file, so the server copy is
            // shorter than the local one.
            if (responseCode == 416) {
                throw new TransportException(TransportException.FILE_CHANGED_ON_SERVER, "File '" + name + "' has a smaller size. You must delete the resulting file and start again");
            }
            // 200 is always accepted, while 206 is accepted only when a range was requested.
            if (responseCode != HttpURLConnection.HTTP_OK && !(responseCode == HttpURLConnection.HTTP_PARTIAL && rangeStart > 0)) {
                throw new TransportException(TransportException.COMMON_ERROR, "On file '" + name + "' get error: " + responseCode);
            }
            // On a 206 this is the length of the remaining part, so percent and the stop check
            // refer to the bytes of this response only.
            Long contentLength = parseContentLength(connection.getHeaderFields());
            double percent = 0;
            logger.info("Content length: {}", contentLength);
            try (InputStream stream = connection.getInputStream();
                    RandomAccessFile out = new RandomAccessFile(file, "rwd");) {
                // A 206 continues at rangeStart. A 200 to a range request carries the whole file,
                // so the old content is cut and writing starts at 0.
                if (rangeStart > 0) {
                    if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        out.seek(rangeStart);
                    } else {
                        out.setLength(0);
                    }
                }
                // The buffer is capped at 128 KiB and shrinks to a smaller Content-Length. With
                // Content-Length 0 the buffer is empty, reads return 0 and the check below stops
                // the loop at once.
                byte[] buf = new byte[contentLength == null ? 128 * 1024 : (int) Math.min(contentLength, 128 * 1024)];
                int read;
                int totalRead = 0;
                while ((read = stream.read(buf)) >= 0) {
                    totalRead += read;
                    if (contentLength == null) {
                        logger.info("Readed: {}, total={}", new Object[]{read, totalRead});
                    } else {
                        double newPercent = totalRead * 100. / contentLength;
                        // Progress is logged only after it grows by more than 5 points since the
                        // last logged value.
                        if (newPercent > percent + 5) {
                            percent = newPercent;
                            logger.info("Readed: {}, total={}, percent={}", new Object[]{read, totalRead, percent});
                        }
                    }
                    if (read > 0) {
                        out.write(buf, 0, read);
                    }
                    // Stops after Content-Length bytes instead of waiting for the end of the
                    // stream.
                    if (contentLength != null && totalRead >= contentLength) {
                        break;
                    }
                }
                logger.info("Done!");
            }
        } catch (IOException ex) {
            throw new TransportException(TransportException.CONNECTION_ERROR, ex);
        }
    }

    private HttpURLConnection openConnection(String url) throws TransportException {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (params.hasCredentials()) {
                String encoded = params.getLogin() + ":" + params.getPassword();
                // Basic credentials are login:password in Base64, encoded with the platform
                // default charset.
                connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(encoded.getBytes()));
            }
            // Identity encoding asks for an uncompressed body, so the bytes read are written as
            // sent and Content-Length counts them.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("X-RalriRo-Copyright",
                    "This software was developed by Soft-logic. Illegal distribution is prohibited.");
        } catch (IOException ex) {
            throw new TransportException(TransportException.PREPARE_ERROR, ex);
        }
        return connection;
    }

    String buildUrl(String addr) {
        String query = randomQuery();
        return (params.getUrl() + addr + query)
                .replace("//", "/")
                .replace(" ", "%20")
                .replace("https:/", "https://")
                .replace("http:/", "http://");
    }

    private String randomQuery() {
        // A random value from 0 to 98999999 makes each URL differ, so caches do not serve an old
        // copy.
        return "?rnd=" + random.nextInt(99000000);
    }

    private static Long parseContentLength(Map<String, List<String>> headers) {
        String val = getHeader("Content-Length", headers);
        if (val == null) {
            return null;
        }
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Tries the header name as given, then in lower case, and returns the first value. A missing
     * or non-numeric Content-Length becomes null, meaning unknown length.
     */
    private static String getHeader(final String name, final Map<String, List<String>> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        List<String> values = headers.get(name);
        if (values == null) {
            values = headers.get(name.toLowerCase(Locale.US));
        }
        return (values != null && !values.isEmpty()) ? values.get(0) : null;
    }
}
