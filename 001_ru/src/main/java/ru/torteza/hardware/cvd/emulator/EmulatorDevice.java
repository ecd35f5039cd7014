/*
 * Emulates a card dispenser by replaying a cyclic list of test cases from the emulator config.
 * Each dispense operation taken from the inherited operations queue is answered with pauses, an
 * optional barcode and state notifications chosen by the current case. The constructor rejects a
 * missing config or an empty case list, so the case index always points into the array. runLoop
 * publishes version info and status once, then serves operations one at a time and maps the
 * remaining card count to a device status.
 */
package ru.torteza.hardware.cvd.emulator;

import ru.torteza.hardware.cvd.driver.CardDispenserDriver;
import ru.torteza.hdw.dev.cvd.CvdDescriptor;
import ru.torteza.hdw.dev.cvd.DispenseOperation;
import ru.torteza.hdw.dev.cvd.DispenserConfiguration;
import ru.torteza.hdw.dev.cvd.machine.EmulatorConfig;

public class EmulatorDevice extends CardDispenserDriver {
  private final EmulatorConfig config;
  private final EmulatorConfig.TestCase[] testCases;
  /**
   * Index of the next test case; it wraps with modulo, e.g. with three cases 2 becomes (2 + 1) % 3
   * = 0.
   */
  private int currentCaseIndex = 0;
  /**
   * Decremented only when a case runs to its final state, never on the early failure path; it
   * feeds updateStatus and does not stop the loop.
   */
  private int remainingCards;

  public EmulatorDevice(DispenserConfiguration configuration) {
    super(configuration);
    if (configuration.getEmulatorConfig() == null) {
      throw new IllegalArgumentException("EmulatorConfig is null");
    }
    if (configuration.getEmulatorConfig().getTestCases() == null || configuration.getEmulatorConfig().getTestCases().length == 0) {
      throw new IllegalArgumentException("TestCases is empty");
    }

    config = configuration.getEmulatorConfig();

    testCases = configuration.getEmulatorConfig().getTestCases();
    remainingCards = config.getCardCount();
  }


  @Override
  protected void runLoop() throws InterruptedException {
    logger.info("-------------------------------------");
    logger.info("Test profile");
    logger.info("    Init card count: {}", remainingCards);
    logger.info("Test cases: ");
    for (EmulatorConfig.TestCase tc : testCases) {
      logger.info("    {}", tc);
    }
    logger.info("\n");

    //Задаём версию устройства
    updateVersionInfo();
    updateStatus();


    while (!Thread.currentThread().isInterrupted()) {
      // Blocks until the next dispense request arrives; an interrupt here throws and ends runLoop.
      DispenseOperation operation = operations.take();

      EmulatorConfig.TestCase tc = testCases[currentCaseIndex];

      logger.info("Current test case:");
      logger.info("    Id: {}", currentCaseIndex);
      logger.info("  Case: {}", tc);
      logger.info("Begin");

      sleepSeconds(tc.getPauseSec());

      //Начало выдачи, если не указано, что ошибка при начале выдачи
      if (!tc.contains(DispenseOperation.State.CardIssued)) {
        notifyState(operation, DispenseOperation.State.Failure);

        //Появилась ошибка, конец теста
        currentCaseIndex = (currentCaseIndex + 1) % testCases.length;
        continue;
      }

      if (tc.getBarcode() != null && !tc.getBarcode().isBlank()) {
        logger.info("Notify barcode: {}", tc.getBarcode());
        operation.onBarcode(tc.getBarcode());
      }

      //Считаем, что выдача происходит после секунды
      sleepSeconds(1);
      notifyState(operation, DispenseOperation.State.CardIssued);

      //Притворяемся паузой
      sleepSeconds(tc.getPauseSec());

      //Возвращаем результат
      if (tc.contains(DispenseOperation.State.CardTaken)) {
        notifyState(operation, DispenseOperation.State.CardTaken);
      } else if (tc.contains(DispenseOperation.State.CardCapture)) {
        notifyState(operation, DispenseOperation.State.CardCapture);
      } else {
        notifyState(operation, DispenseOperation.State.Failure);
      }

      logger.info("Finished\n\n");
      currentCaseIndex = (currentCaseIndex + 1) % testCases.length;
      remainingCards--;
      updateStatus();
    }
  }




  private void sleepSeconds(int i) throws InterruptedException {
    logger.info("Sleep: {}s", i);
    // Multiplying by a long keeps large second values from overflowing int.
    Thread.sleep(i * 1000L);
  }

  private void notifyState(DispenseOperation operation, DispenseOperation.State state) {
    logger.info("Notify '{}'", state);
    operation.onState(state);
  }

  private void updateVersionInfo() {
    updateInfo(createDeviceInfo("0.0.0"));
  }

  private void updateStatus() {
    // Zero or fewer cards reports status -3, exactly one reports detail (0, 1), and two or more
    // report 0; with a count of 2 the first dispense moves to the detail and the second to -3.
    if (remainingCards <= 0) updateStatus(-3);
    else if(remainingCards < 2) updateStatusDetail(0, 1);
    else updateStatus(0);
  }

  @Override
  public CvdDescriptor getDescriptor() {
    return Factory.DESCRIPTOR;
  }
}
