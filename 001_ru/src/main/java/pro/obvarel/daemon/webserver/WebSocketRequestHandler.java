/*
 * Dispatches incoming text frames, each a JSON object with a url string and a data object, to the
 * handler registered for that url. Errors are logged, and no reply is sent to the client.
 */
package pro.obvarel.daemon.webserver;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.webserver.handler.HandlerException;
import pro.obvarel.daemon.webserver.handler.HandlerNotFoundException;
import pro.obvarel.daemon.webserver.handler.HandlerRegistry;

/**
 * One instance is added to every channel's pipeline, which Netty allows only for handlers marked
 * sharable; it keeps no per-channel state.
 */
@ChannelHandler.Sharable
class WebSocketRequestHandler extends SimpleChannelInboundHandler<WebSocketFrame> {

    private static final Logger logger = LoggerFactory.getLogger(WebSocketRequestHandler.class);

    private final HandlerRegistry handlers;

    public WebSocketRequestHandler(HandlerRegistry handlers) {
        this.handlers = handlers;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame t) throws Exception {
        processFrame(ctx, t);
    }

    protected void processFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        if (frame instanceof TextWebSocketFrame) {
            String req = ((TextWebSocketFrame) frame).text();
            logger.info("Process: {}", req);

            try {
                JSONObject json = new JSONObject(req);
                String url = json.getString("url");
                logger.info("Url: {}", url);
                // A missing key, or a value of the wrong type, throws JSONException, which is
                // logged below and drops the frame.
                JSONObject data = json.getJSONObject("data");
                String dataStr = data == null ? null : data.toString();

                // The handler receives the url, a new empty map and the data re-serialised as
                // compact JSON text.
                handlers.findHandler(url).send(url, new HashMap<>(), dataStr);
            } catch (JSONException | HandlerNotFoundException | HandlerException e) {
                logger.error("Error on process web-socket message", e);
            }

        } else {
            logger.error("Unsupported frame type: {}", frame.getClass().getName());
        }
    }

}
