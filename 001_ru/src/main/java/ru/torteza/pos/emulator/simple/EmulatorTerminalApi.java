/*
 * Simulates a card payment terminal: the sum divided by 100 picks a scripted outcome, and
 * runPaymentScenario replays the matching status events, pauses and final result or error on the
 * operation's listeners. Each pause is a multiple of the delay factor in milliseconds, and execute
 * blocks the calling thread for the whole scenario. A state code set from outside is reported
 * through getState, and getResult returns a fixed report.
 */
package ru.torteza.pos.emulator.simple;

import java.text.MessageFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.CurrencyFormatter;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.terminal.AbstractTerminal;
import ru.torteza.pos.terminal.TerminalApiException;
import ru.torteza.pos.terminal.Terminal;

class EmulatorTerminalApi extends AbstractTerminal {

  private static Logger log = LoggerFactory.getLogger(EmulatorTerminalApi.class);

  /**
   * Milliseconds per scenario step; the factory passes 1000, so each step pauses one second.
   */
  private final int delayFactor;
  /**
   * Raw state code written by setState and wrapped in a new PosState on each getState call; starts
   * at 0.
   */
  private int state;

  public EmulatorTerminalApi(int delayFactor) {
    this.state = 0;
    this.delayFactor = delayFactor;
  }

  @Override
  public void init() throws TerminalApiException {
  }

  @Override
  public void execute(CashlessOperation op) {
    log.info("Start payment: {}", op);

    try {
      // Integer division drops the last two digits, e.g. a value of 1600050 gives 16000 and lands
      // in the branch that times out after the PIN step.
      long value = op.getSum().getValue() / 100L;
      log.info("Operation sum: {}", value);
      // Ranges are checked top down, so each bound covers the values above the previous one: up to
      // 15000 succeeds with PIN and online steps, up to 16000 times out after PIN, up to 17000
      // times out while waiting for the card.
      if (value <= 15000L) {
        this.runPaymentScenario(op, true, true, null, -1);
      } else if (value <= 16000L) {
        this.runPaymentScenario(op, true, true, null, 1);
      } else if (value <= 17000L) {
        this.runPaymentScenario(op, true, true, null, 0);
      } else if (value <= 18000L) {
        this.runPaymentScenario(op, false, true, null, -1);
      } else if (value <= 19000L) {
        this.runPaymentScenario(op, false, false, null, -1);
      } else if (value <= 20000L) {
        this.runPaymentScenario(op, true, true, PosResultListener.ErrorCause.COMMON_ERROR, -1);
      } else if (value <= 21000L) {
        this.runPaymentScenario(op, false, true, PosResultListener.ErrorCause.WRONG_PIN, -1);
      } else if (value <= 22000L) {
        this.runPaymentScenario(op, false, false, PosResultListener.ErrorCause.CANCELED_BY_USER, -1);
      } else if (value > 99000L) {
        this.runPaymentScenario(op, true, true, null, -1);
      } else {
        this.runPaymentScenario(op, false, false, PosResultListener.ErrorCause.CARD_BLOCKED, -1);
      }

      log.info("---");
    } catch (InterruptedException e) {
      log.error("Interrupted", e);
      // The interrupt flag is restored before the listener hears of the cancellation, so code
      // further up the thread can still see it.
      Thread.currentThread().interrupt();
      op.getResultListener().onError(PosResultListener.ErrorCause.CANCELED_BY_USER);
    }
  }

  @Override
  public PosTerminal.TerminalResult getResult() {
    log.info("closeBusinessDay");
    return this.notifyResult(new PosTerminal.TerminalResult(0, "","EmulatorId", "          п. Лесное\n     Речная, Озерный р-н.\n причал ООО Пример\n        Береговая, б/н\n19.04.20                   23:00\n         Сверка итогов\nТерминал:               21002447\nМерчант:            071000023560\n--------------------------------\nИтоги совпали\n--------------------------------\n\nВалюта   :                   Руб\n\n Оплата\n\n Всего операций:         155\n   на сумму:        90550.00\n   Скидка:              0.00\n--------------------------------\n*******  Отчет закончен  *******\n********************************\n       База знаний кассира\n        Оплата-картой.рф\n********************************\n================================\n",null));
  }

  @Override
  public DeviceState getState() {
    return new PosState(state);
  }

  void setState(int state) {
    this.state = state;
  }

  @Override
  public DeviceInfo.DeviceInfoBuilder getDeviceInfo() {
    DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder(50, Factory.DESCRIPTION.getType());
    builder.withPort("n/a");
    return builder;
  }

  /**
   * timeoutStage 0 stops after the card wait, 1 stops after the optional PIN step, and any other
   * value runs to the end; pin and online only add their event and pause, and a null errorCause
   * means success.
   */
  private void runPaymentScenario(CashlessOperation op, final boolean pin, final boolean online,
                                  PosResultListener.ErrorCause errorCause, int timeoutStage) throws InterruptedException {
    log.info("EVENT_WAIT_CARD");
    notifyEvent(op, 1);
    sleepStep(1);
    if (timeoutStage == 0) {
      log.info("Timeout");
      op.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
    } else {
      if (pin) {
        log.info("EVENT_ENTER_PIN");
        notifyEvent(op, 2);
        sleepStep(1);
      }

      if (timeoutStage == 1) {
        log.info("Timeout");
        op.getResultListener().onError(PosResultListener.ErrorCause.TIMEOUT);
      } else {
        if (online) {
          log.info("EVENT_PROCESS_ONLINE");
          notifyEvent(op, 3);
          // Online processing takes two steps, so a full success with PIN and online pauses four
          // times the delay factor in total.
          sleepStep(2);
        }

        if (errorCause == null) {
          log.info("Success");
          // The approved result carries the operation's own sum and a receipt built from it; the
          // other fields are fixed.
          op.getResultListener().onPaymentResult(new CardPaymentResult(op.getSum(),
                  "123", "********1234", "Visa", 1,
                  "1234AR", "acmesoft", "744123",
                  new Date(), 4, formatReceipt(op.getSum()), 100L));
        } else {
          log.info("Error");
          op.getResultListener().onError(errorCause);
        }
      }
    }
  }

  /**
   * Fills the {0} slot of the fixed receipt template with the sum as formatted by
   * CurrencyFormatter.
   */
  private static final String formatReceipt(Sum sum) {
    return MessageFormat.format(

            "CENTRALNAYA 7\n" +
                    "г. Примерный, Примерный р-н.\n" +
                    "ул. Центральная, 7\n" +
                    "т. 80000000000\n" +
                    "Копия 1\n" +
                    "02.11.18     12:18            ЧЕК   0004\n" +
                    "Оплата\n" +
                    "Терминал: 20788157 Мерчант: 781000037484\n" +
                    "MASTERCARD    A0000000041010\n" +
                    "Карта:(E)               ************1364\n" +
                    "Клиент:\n" +
                    "Сумма (Руб):                    {0}\n" +
                    "Комиссия за операцию - 0 Руб.\n" +
                    "ОДОБРЕНО\n" +
                    "Код авторизации:                  051431\n" +
                    "Номер ссылки:               317388726382\n" +
                    "Подпись клиента не требуется\n" +
                    "7485EEFD22C1A8B58755D3604F9A42603554FA3B\n" +
                    "========================================", CurrencyFormatter.format(sum));
  }

  private static void notifyEvent(CashlessOperation op, int status) {
    // The event listener may be absent, in which case status codes are dropped.
    if (op.getEventListener() != null) {
      op.getEventListener().onStatusCode(status);
    }

  }

  private void sleepStep(int step) throws InterruptedException {
    Thread.sleep((long) (step * this.delayFactor * 1));
  }

  @Override
  public Terminal.ResultSource getResultSource() {
    return this;
  }
}
