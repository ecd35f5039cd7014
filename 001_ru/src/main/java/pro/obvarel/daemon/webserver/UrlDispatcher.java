/*
 * Netty inbound handler that turns each full HTTP request into a WebResponse and writes it back as
 * JSON, with the HTTP status taken from the response's code. The first dispatch checks method and
 * content type and reduces query parameters to single values. The second finds the handler and
 * session and maps each caught exception type to a fixed error response, so handler failures end
 * as responses rather than channel errors. Being Sharable, one instance serves all channels; its
 * only fields are the registry and a JSON mapper set at construction.
 */
package pro.obvarel.daemon.webserver;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.AbstractWebHandler;
import pro.obvarel.daemon.web.app.Session;
import pro.obvarel.daemon.web.app.SessionHasWrongTypeException;
import pro.obvarel.daemon.web.app.SessionLockedException;
import pro.obvarel.daemon.web.app.SessionNotExistException;
import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.HandlerNotFoundException;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.daemon.webserver.handler.RequestHandler;
import pro.obvarel.daemon.webserver.handler.WebResponse;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;

/**
 * HTTP side of the web server: finds the handler of the request url in the registry and answers
 * its WebResponse as JSON. GET goes to handleParams, POST (application/json) to handle, PUT to
 * handlePost. The session is looked up by the handler from the Obvarel-Session-Id header.
 */
@ChannelHandler.Sharable
public class UrlDispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {

    /**
     * Matched case-insensitively in sessionId, since HTTP header names are case-insensitive and
     * the copied map keeps them as received.
     */
    public static final String SESSION_HEADER = "Obvarel-Session-Id";

    private static final Logger logger = LoggerFactory.getLogger(UrlDispatcher.class);

    private final HandlerRegistry handlers;
    private final JsonMapper jsonMapper = JsonMappers.create(false);

    public UrlDispatcher(HandlerRegistry handlers) {
        // Rejected at construction so that dispatch never has to check the registry for null.
        if (handlers == null) {
            throw new IllegalArgumentException("Wrong handlers");
        }
        this.handlers = handlers;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
        WebResponse<?> result = dispatch(request);
        byte[] body = jsonMapper.toJson(result).getBytes(StandardCharsets.UTF_8);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(result.getHttpCode()), Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=UTF-8");
        // The length is set from the wrapped bytes so a keep-alive client knows where the body
        // ends.
        HttpUtil.setContentLength(response, response.content().readableBytes());

        if (HttpUtil.isKeepAlive(request)) {
            response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
            ctx.writeAndFlush(response);
        } else {
            // Without keep-alive the channel is closed once the write has completed.
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * Builds the response of a request; every failure is answered with a WebResponse code.
     */
    public WebResponse<?> dispatch(FullHttpRequest request) {
        QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
        Map<String, String> headers = new HashMap<>();
        // A repeated header keeps only its last value, since each put overwrites the earlier one.
        request.headers().forEach(e -> headers.put(e.getKey(), e.getValue()));
        // The body is always decoded as UTF-8, whatever charset the request names.
        String body = request.content().toString(StandardCharsets.UTF_8);
        HttpMethod method = request.method();
        logger.info("{} {}", method, request.uri());

        if (HttpMethod.POST.equals(method) || HttpMethod.PUT.equals(method)) {
            String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
            // Compared lowercased by prefix, so Application/JSON; charset=utf-8 passes, while a
            // missing header fails.
            if (contentType == null || !contentType.toLowerCase().startsWith("application/json")) {
                return WebResponse.WRONG_CONTENT_TYPE;
            }
        } else if (!HttpMethod.GET.equals(method)) {
            // Methods other than GET, POST and PUT are refused before any handler or session
            // lookup.
            return WebResponse.METHOD_NOT_ALLOWED;
        }

        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, List<String>> e : decoder.parameters().entrySet()) {
            // Only the first value of a repeated parameter is kept: ?a=1&a=2 gives a=1; an empty
            // value list becomes null.
            params.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        // decoder.path() is the uri without its query string, so handlers see only the bare path.
        WebResponse<?> response = dispatch(method.name(), decoder.path(), headers, params, body);
        logger.info("Response: {}", response);
        return response;
    }

    /**
     * Finds the handler of the path and the session named by the session header, then calls the
     * handler method of the HTTP method.
     */
    public WebResponse<?> dispatch(String method, String path, Map<String, String> headers, Map<String, String> params, String body) {
        try {
            // An unknown path throws HandlerNotFoundException, answered below with
            // HANDLER_MISSING.
            RequestHandler handler = handlers.findHandler(path);
            // The session is resolved for every method before the handler runs, and the handler
            // decides how a null id is treated; its three session exceptions each map to their own
            // response below.
            Session session = handler.findSession(sessionId(headers));
            RequestData requestData = new RequestData(path, headers, session);

            if ("GET".equals(method)) {
                return handler.handleParams(requestData, params);
            }
            if ("PUT".equals(method)) {
                return handler.handlePost(requestData, body);
            }
            // Any method other than GET and PUT lands here; from the first dispatch that is only
            // POST, but this overload is public and sends any other name to handle as well.
            return handler.handle(requestData, body);
        } catch (HandlerNotFoundException e) {
            return WebResponse.HANDLER_MISSING;
        } catch (SessionNotExistException e) {
            return AbstractWebHandler.ERROR_SESSION_NOT_FOUND.withException(e);
        } catch (SessionHasWrongTypeException e) {
            return AbstractWebHandler.ERROR_WRONG_CLIENT_TYPE.withException(e);
        } catch (SessionLockedException e) {
            return AbstractWebHandler.ERROR_DEVICE_BUSY.withException(e);
        } catch (HandlerException e) {
            logger.error("Error on handle request", e);
            // A cause of JsonSyntaxException means the body could not be parsed and gets
            // WRONG_JSON; any other cause gets ERROR_COMMON.
            if (e.getCause() instanceof JsonSyntaxException) {
                return WebResponse.WRONG_JSON.withException(e);
            }
            return AbstractWebHandler.ERROR_COMMON.withException(e);
        } catch (RuntimeException e) {
            // Any other runtime failure of a handler is logged and answered with ERROR_COMMON
            // instead of reaching Netty.
            logger.error("Error on handle request", e);
            return AbstractWebHandler.ERROR_COMMON.withException(e);
        }
    }

    private static UUID sessionId(Map<String, String> headers) {
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (SESSION_HEADER.equalsIgnoreCase(e.getKey())) {
                try {
                    // The value is trimmed, so surrounding spaces are accepted; a malformed UUID
                    // is only logged and the scan goes on, so with no valid header the result is
                    // null.
                    return UUID.fromString(e.getValue().trim());
                } catch (IllegalArgumentException ex) {
                    logger.error("Wrong session id: {}", e.getValue());
                }
            }
        }
        return null;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("Error in http dispatcher", cause);
        // The connection is closed without a response being written.
        ctx.close();
    }
}
