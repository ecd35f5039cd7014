/*
 * Prepares the shared Kerong channel before controllers are used: it opens the channel if it is
 * closed and then proves the link with a status read of board 0. Any IOException on either step
 * closes the channel again. Controllers then report not working through api.isConnected().
 */
package ru.torteza.locker2.kerong48;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.locker2.impl.vc.Connector;
import ru.torteza.locker2.kerong48.api.KerongApi;

class KerongConnector implements Connector {
    private static final Logger logger = LoggerFactory.getLogger("ru.torteza.locker2.kerong.KerongConnector");
    private final KerongApi api;

    public KerongConnector(KerongApi api) {
        this.api = api;
    }

    @Override
    public void init() {
        try {
            if (!api.isConnected()) {
                logger.info("Try to open connection");
                api.connect();
                logger.info("Success");
            }
            //Проверяем есть ли связь с контроллером, не вызовет исключение - значит сработало
            api.readStatus(0);
        } catch (IOException e) {
            logger.error("Error on validate connection", e);
            logger.error("Try to close connection");
            // Closing here makes KerongController.isWorking return false until a later init
            // reopens the channel.
            api.disconnect();
            logger.info("Closed");
        }
    }
}
