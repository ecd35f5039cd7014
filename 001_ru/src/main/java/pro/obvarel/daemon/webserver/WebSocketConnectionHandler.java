/*
 * Turns Netty channel events into connect and disconnect calls on a ConnectionListener for one
 * channel's pipeline. A connect is reported only when the web-socket handshake completes. A
 * disconnect is reported only for a context that was reported as connected, so plain HTTP
 * connections that close produce no call and every disconnect follows a connect.
 */
package pro.obvarel.daemon.webserver;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WebSocketConnectionHandler extends ChannelInboundHandlerAdapter {

    private final Logger logger = LoggerFactory.getLogger(WebSocketConnectionHandler.class);

    interface ConnectionListener {

        void onConnected(Channel channel);

        void onDisconnected(Channel channel);

    }

    private final ConnectionListener listener;
    /**
     * Holds the contexts whose handshake completed; a successful removal doubles as the check that
     * a connect was reported.
     */
    private final Set<ChannelHandlerContext> contexts = new HashSet<>();

    public WebSocketConnectionHandler(ConnectionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        this.listener = listener;
    }

    @Override
    public void channelRegistered(final ChannelHandlerContext ctx) {
        logger.debug("Channel registered: {}", ctx);
    }

    @Override
    public void channelActive(final ChannelHandlerContext ctx) {
        logger.debug("Channel active: {}", ctx);
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, Throwable cause) {
        logger.error("Error in netty", cause);
        // Closing the channel leads to channelInactive, so a connected client is still reported as
        // disconnected after an error.
        ctx.close();
    }

    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) {
        logger.debug("Channel userEventTriggered: {}", evt);
        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
            // The listener is called under the same lock as the set update, so the connect and
            // disconnect calls for this set cannot interleave.
            synchronized (contexts) {
                contexts.add(ctx);
                listener.onConnected(ctx.channel());
            }
        }
    }

    @Override
    public void channelInactive(final ChannelHandlerContext ctx) {
        logger.debug("Channel channelInactive: {}, {} ", ctx, ctx.name());
        synchronized (contexts) {
            if (contexts.remove(ctx)) {
                listener.onDisconnected(ctx.channel());
            }
        }
    }

    @Override
    public void channelUnregistered(final ChannelHandlerContext ctx) {
        logger.debug("Channel channelUnregistered");
    }

}
