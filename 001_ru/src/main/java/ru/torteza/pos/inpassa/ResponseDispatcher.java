/*
 * Routes a parsed response, a map from field type to raw bytes, to the matching StateListener
 * callback according to its operation code. It also keeps a tick snapshot that measures time since
 * the last wait. createWaiter must run before awaitResponse, because the snapshot starts out null.
 * Each WAIT response restarts the snapshot. Parse failures are logged and handed to onError
 * instead of propagating.
 */
package ru.torteza.pos.inpassa;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.pos.inpassa.Inpas.FieldType;
import ru.torteza.pos.inpassa.Inpas.OperationCode;

import static ru.torteza.pos.inpassa.Inpas.FieldType.OPERATION_CODE;

class ResponseDispatcher {

  private final Logger log = LoggerFactory.getLogger(ResponseDispatcher.class);

  private final StateListener listener;
  /**
   * Set by createWaiter and replaced on every WAIT response.
   */
  private TickSnapshot waiter;

  ResponseDispatcher(StateListener listener) {
    if (listener == null){
      throw new IllegalArgumentException("State listener is null");
    }
    this.listener = listener;
  }

  void createWaiter() {
    waiter = Ticker.snapshot();
  }

  /**
   * Returns the snapshot's hasElapsed result for the timeout. Because WAIT restarts the snapshot,
   * each wait message extends the window.
   */
  public boolean awaitResponse(long timeout, TimeUnit timeUnit) {
    return waiter.hasElapsed(timeout, timeUnit);
  }

  void dispatch(Map<FieldType, byte[]> fields) {
    // An empty map, for example from data whose every type byte was unknown to parseFields, goes
    // to onEmpty before any field lookup.
    if (fields.isEmpty()) {
      listener.onEmpty();
      return;
    }
    try {
      // A null code from valueOf is reported as a wrong operation, while exceptions thrown by
      // valueOf fall to the catch below.
      OperationCode operationCode = OperationCode.valueOf(fields.get(OPERATION_CODE));
      if (operationCode == null) {
        log.info("onWrongOperation");
        listener.onWrongOperation();
        return;
      }
      switch (operationCode) {
        case WAIT: {
          log.info("onWait");
          waiter = Ticker.snapshot();
          listener.onWait();
          return;
        }
        case SALE:
        case CANCEL:
        case REFUND:
        case EMERGENCY_CANCEL: {
          OperationResponse response = ResponseParser.parseOperation(fields);
          log.info("onOperation: {}", response);
          listener.onOperation(response);
        }
        break;
        case CHECK_CONN: {
          CheckConnResponse response = ResponseParser.parseCheckConnection(fields);
          log.info("onCheckConnection: {}", response);
          listener.onCheckConnection(response);
        }
        break;
        case CLOSE_DAY: {
          CloseDayResponse response = ResponseParser.parseCloseDay(fields);
          log.info("onCloseDay: {}", response);
          listener.onCloseDay(response);
        }
        break;
        // Codes without a handler are only logged, and the listener gets no callback.
        default: {
          log.info("UnsupportedOperation: {}", operationCode);
        }
        break;
      }
    } catch (Exception e) {
      log.error("Error while parse response fields: {}", fields.values());
      log.error("onParseError, reason:", e);
      listener.onError(e);
    }
  }


}
