/*
 * Device-facing callback for one cash-in session. The acceptor asks accepts before taking a note,
 * then calls recordBox with the box the note went to. Each recorded note goes into the Keeper2,
 * completion listeners are fired, and the new deposited total is queued to the web server as an
 * update message. Acceptance stops once the deposited total reaches the cart amount. Fraud reports
 * are counted per marker in the keeper.
 */
package pro.obvarel.daemon.module.payment.cash;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.daemon.web.app.selfservice.CashPaymentHandler;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.daemon.webserver.WebSocketMessage;

import ru.ralriro.currency.Denomination;
import ru.ralriro.model.hardware.BoxId;
import ru.torteza.hdw.dev.cashacc.CashInFinishListener;
import ru.torteza.hdw.dev.cashacc.CashInOperation;

public class ObvarelCashInOperation implements CashInOperation {

    private final Logger logger = LoggerFactory.getLogger(ObvarelCashInOperation.class.getPackage().getName() + "." + ObvarelCashInOperation.class.getSimpleName());
    private final UUID uuid;
    private final Keeper2 keeper;
    /**
     * The limit that accepts compares directly with keeper.getTotal().getValue().
     */
    private final long cartAmount;
    private final WebServer webServer;

    public ObvarelCashInOperation(UUID uuid, Keeper2 keeper, long cartAmount, WebServer webServer) {
        if (keeper == null) {
            throw new IllegalArgumentException("Keeper is null");
        }
        this.uuid = uuid;
        this.keeper = keeper;
        this.cartAmount = cartAmount;
        this.webServer = webServer;
    }

    public Keeper2 getKeeper() {
        return keeper;
    }

    @Override
    public String getCurrency() {
        return keeper.getCurrency();
    }

    @Override
    public boolean accepts(Denomination denomination) {
        if (denomination == null) {
            logger.info("REJECTED: denomination is null");
            return false;
        } else if (!keeper.getCurrency().equals(denomination.getNominal().getCurrency())) {
            logger.info("REJECTED: Wrong currency, expect: {}, obtained: {}", keeper.getCurrency(), denomination.getNominal().getCurrency());
            return false;
        } else if (!keeper.isEmpty() && keeper.getTotal().getValue() >= cartAmount) {
            logger.info("REJECTED: The amount deposited fully covers the cart amount");
            return false;
        }
        return true;
    }

    @Override
    public void recordBox(BoxId boxId, Denomination denomination) {
        logger.info("Add {} -> {}", denomination, boxId);
        keeper.add(boxId, denomination, 1);
        // Every registered listener gets onFinish after each recorded note, not only after the
        // last one.
        listeners.forEach(CashInFinishListener::onFinish);

        logger.info("Keeper total: {}", keeper.getTotal());

        // Only the running deposited total is pushed; transfer and excess are null.
        final CashTotals totals = new CashTotals(keeper.getTotal(), null, null);
        final WebSocketMessage msg = new WebSocketMessage(CashPaymentHandler.acceptUpdatePath, totals);
        webServer.enqueue(msg);
    }

    @Override
    public void reportFraud(FraudMarker id) {
        logger.info("Get fraud marker, id: {}", id);
        final Map<FraudMarker, Integer> fraudHolder = keeper.getFraudData();
        // A marker not seen before starts at 0, so its first report stores 1 and each later report
        // adds one.
        final int count = fraudHolder.getOrDefault(id, 0);
        fraudHolder.put(id, count + 1);
    }

    /**
     * An insertion-ordered set, so listeners fire in the order they were registered and a listener
     * added twice is kept only once.
     */
    private final Set<CashInFinishListener> listeners = new LinkedHashSet<>();

    @Override
    public void setCompletionListener(CashInFinishListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listeners.add(listener);
    }

    @Override
    public void removeCompletionListener(CashInFinishListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener is null");
        }
        listeners.remove(listener);
    }

    @Override
    public String getToken() {
        // The UUID given to CashPaymentModule.enable serves as the device token.
        return uuid.toString();
    }

}
