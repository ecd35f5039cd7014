/*
 * Base for POS drivers that tracks cashless jobs and fans their outcomes out to listeners.
 * startOperation wraps each operation's result and event listeners in inner adapters, hands the
 * copy to the subclass's processJob, and counts the job as active. When an adapter hears a result
 * or error, it lowers the active count and then calls every driver-level result listener before
 * the operation's own. Counters are guarded by the instance lock, and notifyResult pushes terminal
 * results to registered callbacks.
 */
package ru.torteza.pos.impl;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceId;
import ru.torteza.hdw.base.BaseDevice;
import ru.torteza.hdw.dev.Lifecycle;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosDevice;
import ru.torteza.pos.PosEventListener;
import ru.torteza.pos.PosHandle;
import ru.torteza.pos.PosProperties;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.TortezaPosException;
import ru.torteza.pos.sberbio.marker.SberBioMarker;
import ru.torteza.pos.sberbio.SberBioListener;

public abstract class AbstractTortezaPosDriver extends BaseDevice implements Runnable, PosTerminal, SberBioMarker, PosDevice, PosHandle {

  protected static final Logger LOG = LoggerFactory.getLogger("ru.torteza.pos.impl.AbstractTortezaPosDriver");

  private final PosProperties props;
  /**
   * Holds one worker thread, created in the constructor with this as its task but not started
   * here; callers get it through getWorkerThreads.
   */
  private final List<Thread> threads = new LinkedList<>();
  /**
   * Insertion-ordered sets: adding the same listener twice has no effect, and listeners are called
   * in the order they were added.
   */
  private final Set<PosResultListener> resultListeners = new LinkedHashSet<>();
  private final Set<PosEventListener> eventListeners = new LinkedHashSet<>();
  private final Set<ResultCallback> notifyListeners = new LinkedHashSet<>();

  /**
   * totalJobs counts every accepted job and activeJobs those still awaiting a result or error;
   * both change only under the instance lock.
   */
  private int totalJobs;
  private int activeJobs;

  public AbstractTortezaPosDriver(String model, String description, PosProperties props) {
    super(new DeviceId(50, model), description, LOG);
    if (props == null) throw new IllegalArgumentException("PosProperties is null");
    this.props = props;

    threads.add(new Thread(this, "drv(pos)"));
  }

  @Override
  public String getModelCode() {
    return props.getModelCode();
  }

  public boolean hasContactless() {
    return props.isContactless();
  }

  public boolean hasContact() {
    return props.isContact();
  }

  @Override
  public int getCloseDayTime() {
    return props.getCloseDayTime();
  }

  @Override
  public boolean supportsContact() {
    // Returns false whatever the contact property says; hasContact reads that property.
    return false;
  }

  @Override
  public void setResultListener(PosResultListener listener) {
    if (listener == null) throw new IllegalArgumentException("PosResultListener is null");
    resultListeners.add(listener);
  }

  @Override
  public void setEventListener(PosEventListener eventListener) {
    if (eventListener == null) throw new IllegalArgumentException("PosEventListener is null");
    eventListeners.add(eventListener);
  }

  @Override
  public boolean supportsContactless() {
    return props.isContactless();
  }

  @Override
  public synchronized final boolean isBusy() {
    return activeJobs > 0;
  }

  private synchronized void onJobFinished() {
    activeJobs--;
    LOG.info("Active task finished, total active task: {}", activeJobs);
    if (activeJobs < 0) {
      // A negative count means more completions than started jobs; it is reported but not reset.
      notifyProblem("Wrong active job count");
    }
  }

  @Override
  public synchronized final void startOperation(CashlessOperation op) throws TortezaPosException {
    if (op == null) throw new IllegalArgumentException("Operation is null");
    if (!isOk()) throw new TortezaPosException("Device is not operable");

    LOG.info("Add job, total count={}, active={}", totalJobs, activeJobs);
    // The copy keeps id and sum; the adapter throws IllegalArgumentException here if the operation
    // has no result listener, while a missing event listener is allowed.
    processJob(new CashlessOperation(op.getId(), op.getSum(), new ResultListenerAdapter(op.getResultListener()), new EventListenerAdapter(op.getEventListener())));
    // The counters rise only after processJob returns, so a job it rejects with an exception is
    // not counted.
    totalJobs++;
    activeJobs++;
  }

  @Override
  public final PosDevice getPos() {
    return this;
  }

  @Override
  public SberBioMarker getSberBioMarker() {
    return null;
  }

  @Override
  public SberBioListener getSberBioListener() {
    return null;
  }

  @Override
  public final List<Thread> getWorkerThreads() {
    return Collections.unmodifiableList(threads);
  }

  @Override
  public Lifecycle getHardware() {
    return null;
  }

  @Override
  public void registerCallback(ResultCallback cb) {
    if (cb != null) {
      notifyListeners.add(cb);
    }
  }

  /**
   * Принудительно уведомляет всех слушателей о результате
   *
   * @param result результат операции
   */
  public void notifyResult(PosTerminal.TerminalResult result) {
    LOG.info("Notify: {}", result);
    // Callbacks run in registration order on the caller's thread; an exception from one stops the
    // rest.
    notifyListeners.forEach((c) -> c.onResult(result));
  }

  protected abstract void processJob(CashlessOperation op) throws TortezaPosException;

  private class EventListenerAdapter implements PosEventListener {

    private PosEventListener delegate;

    public EventListenerAdapter(PosEventListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onStatusCode(int status) {
      // Driver-level event listeners are notified first, then the operation's own listener if it
      // has one.
      eventListeners.forEach((e) -> e.onStatusCode(status));
      if (delegate != null) {
        delegate.onStatusCode(status);
      }
    }

    @Override
    public void onMessage(String msg) {
      eventListeners.forEach((e) -> e.onMessage(msg));
      if (delegate != null) {
        delegate.onMessage(msg);
      }
    }
  }

  private class ResultListenerAdapter implements PosResultListener {

    private final PosResultListener listener;

    public ResultListenerAdapter(PosResultListener listener) {
      if (listener == null) throw new IllegalArgumentException("PosResultListener is null");
      this.listener = listener;
    }

    @Override
    public void onPaymentResult(CardPaymentResult result) {
      LOG.info("Core::onSuccess: {}", result);
      // The count drops before any listener runs, so isBusy already reflects
      // completion inside the listeners.
      onJobFinished();
      resultListeners.forEach((l) -> l.onPaymentResult(result));
      listener.onPaymentResult(result);
    }

    @Override
    public void onError(ErrorCause cause) {
      LOG.info("Core::onError: {}", cause);
      // Errors finish the job the same way as a success, so the active count drops before
      // listeners learn the cause.
      onJobFinished();
      resultListeners.forEach((l) -> l.onError(cause));
      listener.onError(cause);
    }
  }
}
