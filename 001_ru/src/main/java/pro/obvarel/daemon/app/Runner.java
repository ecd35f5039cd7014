package pro.obvarel.daemon.app;

import ru.torteza.daemon.app.AppControl;
import ru.torteza.daemon.app.Application;

/**
 * Entry point. The framework gets its controller, a ObvarelApplication, through createController.
 */
class Runner extends Application {

    public static void main(String[] args) {
        new Runner().startApplication();
    }

    @Override
    protected AppControl createController() {
        return new ObvarelApplication();
    }
}
