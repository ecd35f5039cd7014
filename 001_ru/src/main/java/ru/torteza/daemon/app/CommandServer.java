/*
 * Provides a loopback TCP control channel. start binds the port from IntSettings and runs one
 * daemon acceptor thread that reads a single line per connection and forwards it to the listener.
 * sendStop is the client side: it connects to the same port and writes the stop line. The listener
 * and the socket are static and shared with the acceptor, so start must run before any connection
 * is served.
 */
package ru.torteza.daemon.app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Tcp-сервер, по умолчанию запущенный на порте 2301 (с возможностью установить
 * вручную, через свойство 'app.srvport').
 */
public final class CommandServer {

	private static final int port = IntSettings.getServicePort();

	private static ServerSocket serverSocket;

	private static CommandListener listener;
	
	public static synchronized void start(CommandListener cmdListener) throws CommanderException {
		if (cmdListener == null) {
			throw new NullPointerException("CommandListener is null");
		}
		listener = cmdListener;
		try {
			serverSocket = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
			Thread thread = new Thread(new CommandAcceptor(), "Stopper");
			// As a daemon thread, the acceptor alone never keeps the JVM running.
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			throw new CommanderException("Can't connect to port " + port, e);
		}
	}

	public static void sendStop() throws CommanderException {
		try (Socket clientSocket = new Socket("127.0.0.1", port)) {
			OutputStream out = clientSocket.getOutputStream();
			String stop = "stop\n";
			out.write(stop.getBytes());
			out.flush();
		} catch (IOException e) {
			throw new CommanderException(e);
		}
	}

	private static class CommandAcceptor implements Runnable {

		CommandAcceptor() {

		}
		
		@Override
		public void run() {
			try {

				while (!Thread.currentThread().isInterrupted()) {
					acceptCommand();
					// Pauses a second between connections; clients arriving meanwhile wait in the
					// backlog.
					Thread.sleep(1000);
				}

			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		private static void acceptCommand() {
			// Connections are served one at a time, so a client that sends nothing holds the loop
			// for up to 10 seconds before the read times out and the IOException is dropped.
			try (Socket userSocket = serverSocket.accept()) {
				userSocket.setSoTimeout(10_000);
				BufferedReader in = new BufferedReader(new InputStreamReader(
						userSocket.getInputStream(), StandardCharsets.UTF_8));
				String cmd = in.readLine();

				// readLine strips the line end, so the text "stop" matches. A client that closes
				// without sending a line yields null, which goes to onCommand.
				if ("stop\n".trim().equals(cmd)) {
					listener.onStop();
					
				} else {
					listener.onCommand(cmd);
				}

			} catch (IOException e) {
			}
		}
	}

	public interface CommandListener {
		
		void onStop();
		
		void onCommand(String cmd);
	}
}
