/*
 * Builds the handler pipeline of each accepted connection: HTTP decoding and aggregation,
 * web-socket compression, and the handshake on the given path. After these come the shared URL
 * dispatcher and frame handler, then a fresh connection handler that reports handshake and close
 * to the listener.
 */
package pro.obvarel.daemon.webserver;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketServerCompressionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WebSocketChannelInitializer extends ChannelInitializer<SocketChannel> {

    private final Logger logger = LoggerFactory.getLogger(WebSocketChannelInitializer.class);

    private final String path;
    private final WebSocketConnectionHandler.ConnectionListener listener;
	private final WebSocketRequestHandler socketHandler;
	private final UrlDispatcher urlDispatcher;

    public WebSocketChannelInitializer(String path, WebSocketConnectionHandler.ConnectionListener listener, WebSocketRequestHandler socketHandler, UrlDispatcher urlDispatcher) {
        this.path = path;
        this.listener = listener;
		this.socketHandler = socketHandler;
		this.urlDispatcher = urlDispatcher;
    }

	public void initPipeline(SocketChannel ch) throws Exception {
		logger.debug("Init {}", ch);
		ChannelPipeline pipeline = ch.pipeline();
		pipeline.addLast(new HttpServerCodec());
		// Requests are aggregated into full messages of at most 65536 bytes, which the handshake
		// handler after it needs.
		pipeline.addLast(new HttpObjectAggregator(65536));
		pipeline.addLast(new WebSocketServerCompressionHandler());
		// No subprotocols are offered and extensions are allowed, which the compression extension
		// negotiated by the handler above requires.
		pipeline.addLast(new WebSocketServerProtocolHandler(path, null, true));
		pipeline.addLast(urlDispatcher);
		pipeline.addLast(socketHandler);
		// Created per channel because it keeps per-connection state, unlike the two shared
		// handlers added before it.
		pipeline.addLast(new WebSocketConnectionHandler(listener));
	}

    @Override
    public void initChannel(SocketChannel ch) throws Exception {
		initPipeline(ch);
	}

}
