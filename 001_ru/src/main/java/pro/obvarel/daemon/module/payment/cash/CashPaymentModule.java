/*
 * Starts and stops one cash-in session on a bill acceptor. enable wraps a Keeper2 buffer in an
 * ObvarelCashInOperation and hands it to the device, which then reports each note to that
 * operation. disable switches the device off, waits for its safe state and turns the keeper total
 * into CashTotals. The operation field is the shared state: non-null means a session is open, so
 * enable and disable must alternate, and both synchronize on the module.
 */
package pro.obvarel.daemon.module.payment.cash;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.webserver.WebServer;

import ru.torteza.hdw.dev.cpd.CashInDevice;

public class CashPaymentModule {

    private final Logger logger = LoggerFactory.getLogger(CashPaymentModule.class.getPackage().getName() + "." + CashPaymentModule.class.getSimpleName());
    private final CashInDevice device;
    private final WebServer webServer;
    /**
     * Null while no session is open. Set by enable, and cleared by disable only after the device
     * has reached its safe state.
     */
    private ObvarelCashInOperation operation;

    /**
     * Инициализация модуля купюроприемника
     *
     * @param device устройство
     * @throws IllegalArgumentException если устройство == null
     */
    public CashPaymentModule(CashInDevice device, WebServer webServer) {
        if (device == null) {
            throw new IllegalArgumentException("CashProcessingDevice is null");
        }
        if (webServer == null) {
            throw new IllegalArgumentException("WebServer is null");
        }
        this.device = device;
        this.webServer = webServer;
    }

    /**
     * Включает прием наличных и прием платежа
     * @param keeper внутренний буфер приема средств
     * @throws CashException если операция уже создана
     */
    public synchronized void enable(UUID uuid, Keeper2 keeper, long cartAmount) throws CashException {
        logger.info("Enable cash in with keeper: {}", keeper);
        // A second enable without a disable fails here, so a running operation and its keeper are
        // never replaced.
        if (operation != null) {
            throw new CashException("Operation already created");
        }
        operation = new ObvarelCashInOperation(uuid, keeper, cartAmount, webServer);
        device.getCashIn().enable(operation);
    }

    /**
     * Выключает прием наличных
     *
     * @return Итоги операции
     * @throws CashException в случае аварийной ситуации
     */
    public synchronized CashTotals disable() throws CashException {
        logger.info("Disable cash in");
        if (operation == null) {
            throw new CashException("Cash acceptor is not enabled");
        }

        try {
            device.getCashIn().disable();

            logger.info("Wait for safe state");
            // Waiting here lets notes still moving through the device be recorded in the keeper
            // before its total is read below.
            device.getCashIn().waitSafe();

        } catch (InterruptedException ex) {
            // Restores the interrupt flag. On this path the operation field stays set, so
            // isDisabled still returns false afterwards.
            Thread.currentThread().interrupt();
            throw new CashException(ex);
        }

        logger.info("Done!");
        final Keeper2 keeper = operation.getKeeper();
        operation = null;

        logger.info("Disabled, accepted sum: {}", keeper.getTotal());

        // Only the deposited sum is filled; transfer and excess are passed as null.
        return new CashTotals(keeper.getTotal(), null, null);
    }

    /**
     * Not synchronized, so it reads the field without taking the module lock.
     */
    public boolean isDisabled() {
        return operation == null;
    }


}
