/*
 * Launches a daemon. A subclass supplies the controller, the local command port is bound, then the
 * controller starts and a TERM handler is installed. A stop command on the port and a TERM signal
 * both end in exit(0). A failed start exits the process with code 1 or 2.
 */
package ru.torteza.daemon.app;

import sun.misc.Signal;

public abstract class Application {

	protected void startApplication() {
		int exitCode = 0;
		AppControl app = createController();
		try {
			ShutdownListener shutdown = new ShutdownListener(app);
			// The port is bound before app.start, so a port already held by another copy fails
			// here and the controller is never started.
			CommandServer.start(shutdown);
			printMessage("Start application");
			app.start();
			// The handler is set only after a successful start, so a TERM during startup is not
			// routed to app.exit.
			Signal.handle(new Signal("TERM"), (sig) -> app.exit(0));
			printMessage("Success!");
		} catch (StartupException e) {
			printMessage(e.getMessage());
			printMessage("Error on start app, for more information, see start.log");
			exitCode = 2;
		} catch (CommanderException e) {
			printMessage(e.getMessage());
			printMessage("Error on start app, a second copy may be started");
			exitCode = 1;
		}
		// On success the method just returns; only the failure paths end the process here.
		if (exitCode != 0) {
			System.exit(exitCode);
		}
	}

	protected abstract AppControl createController();

	private static class ShutdownListener implements CommandServer.CommandListener {

		private final AppControl controller;

		public ShutdownListener(AppControl app) {
			this.controller = app;
		}

		@Override
		public void onStop() {
			controller.exit(0);
		}

		@Override
		public void onCommand(String cmd) {
			// ignore unknown commands
		}
	}

	private static void printMessage(String msg) {
		System.out.println(msg);
	}
}
