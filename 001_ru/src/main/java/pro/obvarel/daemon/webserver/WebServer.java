/*
 * Runs a Netty web-socket server on the loopback address and pushes JSON messages to the one
 * client it tracks. Producers call enqueue from any thread. A daemon sender thread started by
 * start takes messages from an unbounded queue in order, converts them to JSON and writes them to
 * the current client channel. Connection events come from the per-channel
 * WebSocketConnectionHandler through onConnected and onDisconnected, which update that channel and
 * notify the registered ConnectionObservers. The constructor sets up the pipeline, start binds and
 * launches the sender, and stop closes the server channel and shuts down both event loop groups.
 */
package pro.obvarel.daemon.webserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedTransferQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.webserver.handler.HandlerRegistry;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;

public class WebServer implements WebSocketConnectionHandler.ConnectionListener {

    private static final Logger logger = LoggerFactory.getLogger(WebServer.class.getName());

    private final int port;
    private final JsonMapper jsonMapper = JsonMappers.create(true);
    /**
     * Insertion-ordered set: observers are notified in registration order, and adding the same
     * observer twice has no effect.
     */
    private final Set<ConnectionObserver> listeners = new LinkedHashSet<>();
    private final WebSocketRequestHandler socketHandler;
    private final HandlerRegistry handlers;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private ServerBootstrap bootstrap;
    private Channel serverChannel;
    /**
     * Only the most recently connected client is kept, so each message goes to at most one
     * channel.
     */
    private Channel clientChannel;
    private final UrlDispatcher urlDispatcher;
    private final BlockingQueue<WebSocketMessage> messageQueue = new LinkedTransferQueue<>();

    public WebServer(int port, HandlerRegistry handlers) {
        // Both bounds are inclusive, so 1000 and 65000 are accepted while 999 and 65001 throw.
        if (port < 1000 || port > 65000) {
            throw new IllegalArgumentException("Port number must be in range 1000..65000");
        }
        if (handlers == null) {
            throw new IllegalArgumentException("Wrong handlers");
        }
        this.port = port;
        this.handlers = handlers;
        urlDispatcher = new UrlDispatcher(handlers);
        socketHandler = new WebSocketRequestHandler(handlers);
        // One boss thread accepts connections; the worker group, with Netty's default size,
        // handles channel I/O.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        bootstrap = new ServerBootstrap();

        bootstrap
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(new WebSocketChannelInitializer("/obvarel/api/ws", this, socketHandler, urlDispatcher));
    }

    public void start() throws WebServerException {
        logger.info("Try to start on  127.0.0.1: {}", port);
        try {
            // sync blocks until the bind has finished and rethrows a bind failure, such as a port
            // already in use, which the catch below wraps.
            serverChannel = bootstrap.bind(InetAddress.getLoopbackAddress(), port).sync().channel();
            logger.info("Success");
            logger.info("Url configuration:");
            for(Map.Entry<?, ?> e: handlers.getHandlers().entrySet()) {
                logger.info("{} -> {}", e.getKey(),  e.getValue());
            }
            logger.info("---");
            // The sender starts only after a successful bind, so messages enqueued earlier wait in
            // the queue until then; as a daemon thread it does not keep the JVM alive.
            Thread senderThread = new Thread(new MessageSender(), "obvarel.pro@wsntf");
            senderThread.setDaemon(true);
            senderThread.start();
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
            throw new WebServerException("Error on run application", e);
        }
        catch (Throwable e) {
            throw new WebServerException("Error on run application", e);
        }
    }

    public void stop() {
        if (serverChannel != null && serverChannel.isOpen()) {
            serverChannel.close();
        }
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }

    /**
     * Never blocks, because the queue is unbounded; the message is sent later on the sender
     * thread, not on the caller's thread.
     */
    public void enqueue(WebSocketMessage webSocketMessage) {
        if (webSocketMessage == null) {
            throw new IllegalArgumentException("WebSocketMessage is null");
        }
        logger.info("Add message: {}", webSocketMessage);
        messageQueue.add(webSocketMessage);

    }

    private void sendToClient(WebSocketMessage webSocketMessage) {
        String str = jsonMapper.toJson(webSocketMessage);
        logger.info("Try to send message: {}", str);
        // With no client connected, the message has already been taken from the queue, so it is
        // dropped and only logged; PermanentMessageStore makes up for this by replaying on
        // connect.
        if (clientChannel != null) {
            clientChannel.writeAndFlush(new TextWebSocketFrame(str));
        }
        else {
            logger.error("Channel is not open! Can't send data");
        }
    }

    @Override
    public void onConnected(Channel channel) {
        logger.info("\n");
        logger.info("WebSocket connected {}", channel);
        // A new client replaces any earlier one, and observers are told only after the channel is
        // set, so messages they enqueue go to this client.
        clientChannel = channel;
        listeners.forEach(ConnectionObserver::onConnected);
    }

    @Override
    public void onDisconnected(Channel channel) {
        logger.info("WebSocket disconnected!");
        logger.info("");
        // An earlier client leaving does not drop the channel of the client that connected later.
        if (clientChannel != channel) {
            return;
        }
        clientChannel = null;
        listeners.forEach(ConnectionObserver::onDisconnected);
    }

    public void addListener(ConnectionObserver listener) {
        listeners.add(listener);
    }

    /**
     * Loops until its thread is interrupted, and take blocks while the queue is empty. A runtime
     * failure for one message is logged and the loop moves on to the next, while an interrupt sets
     * the flag again so the loop condition ends the thread.
     */
    private class MessageSender implements Runnable {

        @Override
        public void run() {
            logger.info("Start thread");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    sendToClient(messageQueue.take());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    logger.error("Can't send message", e);
                }
            }
            logger.info("Stop thread");
        }

    }

}
