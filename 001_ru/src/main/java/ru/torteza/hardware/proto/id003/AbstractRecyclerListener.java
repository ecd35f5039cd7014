/*
 * Supplies empty bodies for the Id003StatusListener callbacks, so a subclass overrides only the
 * events it cares about and the rest are ignored. It keeps no state, and the callbacks neither
 * depend on each other nor need any call order.
 */
package ru.torteza.hardware.proto.id003;

public abstract class AbstractRecyclerListener implements Id003StatusListener {
  @Override
  public void onPowerUp(int error) throws Exception {
  }

  @Override
  public void onAccepting() throws Exception {
  }

  @Override
  public void onStacking(int n) throws Exception {
  }

  @Override
  public void onReturn() throws Exception {
  }

  @Override
  public void onHold() throws Exception {
  }

  @Override
  public void onVendValid() throws Exception {
  }

  @Override
  public void onPause() throws Exception {
  }

  @Override
  public void onCheat() throws Exception {
  }

  @Override
  public void onEscrow(int code) throws Exception {
  }

  @Override
  public void onStacked(int code) throws Exception {
  }

  @Override
  public void onUnitDisable() throws Exception {
  }

  @Override
  public void onIdle() throws Exception {
  }

  @Override
  public void onInitializing() throws Exception {
  }

  @Override
  public void onInitialized(Status status) throws Exception {
  }

  /**
   * This callback declares no checked exception, and so do onUnknownStatus, onReturnPayOut and
   * onError. An override of any of them therefore cannot throw Exception.
   */
  @Override
  public void onReject(int error, String msg) {
  }

  @Override
  public void onUnknownStatus(Status status) {
  }

  @Override
  public void onPaying() throws Exception {
  }

  @Override
  public void onCollecting(int code) throws Exception {
  }

  @Override
  public void onCollected(int code) throws Exception {
  }

  @Override
  public void onPayValid() throws Exception {
  }

  @Override
  public void onPayStay() throws Exception {
  }

  @Override
  public void onReturnToBox() throws Exception {
  }

  @Override
  public void onReturnPayOut(int error) {
  }

  @Override
  public void onReturnError() throws Exception {
  }

  /**
   * An override must handle checked failures itself or wrap them in an unchecked exception,
   * because this signature declares none.
   */
  @Override
  public void onError(int error) {
  }

  @Override
  public void onRecyclerError() throws Exception {
  }
}
