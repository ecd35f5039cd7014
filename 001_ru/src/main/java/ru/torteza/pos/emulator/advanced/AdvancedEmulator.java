/*
 * Emulates a card payment terminal that runs its own worker thread. processJob only queues
 * operations; run publishes device info and state, then takes the operations one at a time and
 * plays a timed scenario for each. The scenario is picked from the operation sum and sends status
 * codes and masked PIN messages to the operation's event listener. It ends by reporting either a
 * success with a fixed receipt or an error cause to the result listener. Biometric operations
 * reach the emulator through the SberBio listener only when that feature is enabled, and they are
 * unwrapped into ordinary operations.
 */
package ru.torteza.pos.emulator.advanced;

import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceId;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.PosTerminal.ResultCallback;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.impl.AbstractTortezaPosDriver;
import ru.torteza.pos.sberbio.SberBioListener;
import ru.torteza.pos.sberbio.SberBioOperation;

class AdvancedEmulator extends AbstractTortezaPosDriver implements SberBioListener
{
    /**
     * Unbounded FIFO queue that connects the callers of processJob with the single consumer loop
     * in run.
     */
    private final BlockingQueue<CashlessOperation> queue = new LinkedBlockingQueue<>();
    /**
     * Base time unit for pause, which multiplies it by a factor: pause(0.5) sleeps 500 ms and
     * pause(2) sleeps 2000 ms.
     */
    private final int stepDelayMs = 1 * 1000;
    /**
     * The PIN phase runs only when this flag and the scenario's pin argument are both true.
     */
    private final boolean pinRequired;
    private final boolean bioEnabled;

    public AdvancedEmulator(PosProperties properties, boolean pinRequired, boolean bioEnabled)
    {
        super(Factory.DESCRIPTION.getType(), "1.0.0", properties);
        this.pinRequired = pinRequired;
        this.bioEnabled = bioEnabled;
    }

    @Override
    protected void processJob(final CashlessOperation operation)
    {
        // Adding to an unbounded LinkedBlockingQueue never blocks, so the caller returns at once
        // and run processes the operation later.
        queue.add(operation);
    }

    @Override
    public PosTerminal getTerminal()
    {
        return null;
    }

    @Override
    public void run()
    {
        LOG.info("Run driver from 08.12.2020 17:27");
        final DeviceId id = getDeviceId();
        final DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(id.getDeviceClass(), id.getType());
        // The summary of contact support, contactless support and model is added only when the
        // builder has no info text yet.
        if (!builder.hasInfo()) {
            builder.withInfo("contact: " + hasContact() + ", contactless: " + hasContactless() + ", model: " + getModelCode());
        }
        updateInfo(builder.build());
        LOG.info("Done, get state");
        // State 0 is reported before the loop starts, so it is visible while the queue is still
        // empty.
        updateState(new PosState(0));
        try {
            // take blocks while the queue is empty. Only an interrupt ends the loop, either
            // through this check or through the InterruptedException thrown by take or by a pause.
            while (!Thread.currentThread().isInterrupted()) {
                final CashlessOperation operation = this.queue.take();
                processOperation(operation);
            }
        }
        catch (InterruptedException e) {
            // Sets the interrupt flag again after the exception cleared it, so the owner of the
            // thread can still see it once run returns.
            Thread.currentThread().interrupt();
        }
    }

    // Сценарий эмуляции выбирается по сумме операции
    private void processOperation(CashlessOperation operation) throws InterruptedException
    {
        operation.getEventListener();
        // getValue() / 100 uses integer division and drops the remainder. For example, 1550099
        // becomes 15500, which falls in the 16000 band: PIN, bio, and a timeout after the PIN
        // phase.
        final long sum = operation.getSum().getValue() / 100;
        LOG.info("Operation sum: {}", sum);
        // The bands are tested in ascending order, so each sum goes to the first upper bound it
        // does not exceed. Sums from 27001 to 99000 reach the final else and end with
        // CARD_BLOCKED, while sums above 99000 succeed like the lowest band.
        if (sum <= 15000) {
            runScenario(operation, true, true, null, -1, 0);
        } else if (sum <= 16000) {
            runScenario(operation, true, true, null, 1, 0);
        } else if (sum <= 17000) {
            runScenario(operation, true, true, null, 0, 0);
        } else if (sum <= 18000) {
            runScenario(operation, false, true, null, -1, 0);
        } else if (sum <= 19000) {
            runScenario(operation, false, false, null, -1, 0);
        } else if (sum <= 20000) {
            runScenario(operation, true, true, PosResultListener.ErrorCause.COMMON_ERROR, -1, 0);
        } else if (sum <= 21000) {
            runScenario(operation, false, true, PosResultListener.ErrorCause.WRONG_PIN, -1, 0);
        } else if (sum <= 22000) {
            runScenario(operation, false, false, PosResultListener.ErrorCause.CANCELED_BY_USER, -1, 0);
        } else if (sum <= 27000) {
            // A factor of 40 adds a 40-second pause after the card wait, before the last PIN
            // digit, and after the bio step.
            runScenario(operation, true, true, null, -1, 40);
        } else if (sum > 99000) {
            runScenario(operation, true, true, null, -1, 0);
        } else {
            runScenario(operation, false, false, PosResultListener.ErrorCause.CARD_BLOCKED, -1, 0);
        }
        LOG.info("---");
    }

    /**
     * requestErrorStep 0 ends with TIMEOUT after the card wait, 1 ends with TIMEOUT after the PIN
     * phase, and -1 skips both. waitingErrorStep is an extra pause factor, and 0 adds no delay.
     */
    private void runScenario(CashlessOperation operation, boolean pin, boolean bio, PosResultListener.ErrorCause errorCause, int requestErrorStep, int waitingErrorStep) throws InterruptedException
    {
        LOG.info("EVENT_WAIT_CARD");
        // The status codes follow the logged names: 1 means waiting for a card, 3 means processing
        // online, and 2 means enter PIN.
        notifyEvent(operation, 1);
        pause(1);
        // pause ignores factors of 0 or less, so this line only delays the scenarios that pass a
        // positive waitingErrorStep.
        pause(waitingErrorStep);
        if (requestErrorStep == 0) {
            LOG.info("Timeout");
            operation.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
            return;
        }
        if (pin && this.pinRequired) {
            LOG.info("EVENT_PROCESS_ONLINE");
            notifyEvent(operation, 3);
            pause(1);
            LOG.info("EVENT_ENTER_PIN");
            notifyEvent(operation, 2);
            pause(1);
            // Four onMessage calls send a growing mask from "*" to "****", each followed by half a
            // step.
            enterPin(operation, "*");
            enterPin(operation, "**");
            enterPin(operation, "***");
            pause(waitingErrorStep);
            enterPin(operation, "****");
        }
        if (requestErrorStep == 1) {
            LOG.info("Timeout");
            operation.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
            return;
        }
        // The bio flag adds only the online status and a two-step delay. It does not change
        // whether the result is a success or an error.
        if (bio) {
            LOG.info("EVENT_PROCESS_ONLINE");
            notifyEvent(operation, 3);
            pause(2);
            pause(waitingErrorStep);
        }
        // A null errorCause means success: the result carries the operation's own sum and a
        // receipt with that sum filled in, while every other field is a fixed test value.
        if (errorCause == null) {
            LOG.info("Success");
            operation.getResultListener().onPaymentResult(new CardPaymentResult(
                operation.getSum(),
                "123",
                "********1234",
                "Visa",
                1,
                "1234AR",
                "acme",
                "744123",
                new Date(),
                4,
                buildReceipt(operation.getSum()),
                100L));
        } else {
            LOG.info("Error");
            operation.getResultListener().onError(errorCause);
        }
    }

    private static void notifyEvent(CashlessOperation operation, int evt)
    {
        // The event listener is optional, so status codes are simply dropped when the operation
        // has none.
        if (operation.getEventListener() != null) {
            operation.getEventListener().onStatusCode(evt);
        }
    }

    private void enterPin(CashlessOperation operation, String pin) throws InterruptedException
    {
        LOG.info("PIN {}", pin);
        if (operation.getEventListener() != null) {
            operation.getEventListener().onMessage(pin);
        }
        pause(0.5);
    }

    private void pause(double factor) throws InterruptedException
    {
        if (factor > 0) {
            // Math.round returns a long, so for example 0.5 * 1000 becomes 500 ms.
            Thread.sleep(Math.round(factor * stepDelayMs) * 1L);
        }
    }

    private static final String buildReceipt(Sum sum)
    {
        final String receiptTemplate =
            """
                *********  EMULATOR @ ADVANCED *********
                г. Примерный, Центральный р-н.
                ул Тестовая 1, 1
                т. 80000000000
                Копия 1
                02.11.18     12:18            ЧЕК   0004
                Оплата
                Терминал: 00000000 Мерчант: 000000000000
                MASTERCARD    A0000000041010
                Карта:(E)               ************1364
                Клиент:
                Сумма (Руб):                    {0}
                Комиссия за операцию - 0 Руб.
                ОДОБРЕНО
                Код авторизации:                  051431
                Номер ссылки:               317388726382
                Подпись клиента не требуется
                7485EEFD22C1A8B58755D3604F9A42603554FA3B
                ========================================""";
        // MessageFormat puts the formatted sum in place of {0}; the template has no quote
        // characters for MessageFormat to treat specially.
        return MessageFormat.format(receiptTemplate, CurrencyFormatter.format(sum));
    }

    @Override
    public boolean supportsContact()
    {
        return true;
    }

    @Override
    public SberBioListener getSberBioListener()
    {
        // When bio is disabled, null is returned, so callers see no biometric listener on this
        // driver.
        return this.bioEnabled ? this : null;
    }

    @Override
    public void startOperation(final SberBioOperation sberBioOperation) throws TortezaPosException
    {
        // The photo and hash are not used; only the wrapped CashlessOperation is passed on to the
        // inherited startOperation overload.
        startOperation(sberBioOperation.getOperation());
    }

    @Override
    public void addCloseDayJob(ResultCallback callback) throws TortezaPosException
    {
    }
}
