/*
 * Connects the cashless terminal framework to a native payment library through JNA. init loads the
 * library and registers a callback, and every other method uses the static library field, so init
 * must run first. execute sends a card authorization and reports either a CardPaymentResult or an
 * ErrorCause to the operation's result listener. getResult closes the business day, and execute
 * may call it itself. While an operation runs, the listener field carries its event listener, and
 * the callback forwards prompts and PIN text to it.
 */
package ru.torteza.pos.upos3;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.Keep;

import ru.ralriro.model.hardware.CardPaymentResult;
import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.torteza.hdw.timer.TickSnapshot;
import ru.torteza.hdw.timer.Ticker;
import ru.torteza.pos.CashlessOperation;
import ru.torteza.pos.PosEventListener;
import ru.torteza.pos.PosResultListener;
import ru.torteza.pos.PosState;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.terminal.AbstractTerminal;
import ru.torteza.pos.terminal.Terminal;
import ru.torteza.pos.terminal.TerminalApiException;
import ru.torteza.pos.upos3.ntv.LibPilotNt;
import ru.torteza.pos.upos3.ntv.PilotNtCallback;

class Upos3Api extends AbstractTerminal {
	
	//
	// Nested types
	//
	
	@Keep
	private class CallbackImpl implements PilotNtCallback {

		/**
		 * Последнее callback-персональное сообщение, присланное UPOS.
		 * Нужно для реализации защиты от повторных посылок одинаковых сообщений,
		 * которые не несут никакой полезной нагрузки и только мешают.
		 */
		private String lastMsg = "";
		
		/**
		 * Logs every call, then skips a message equal to the previous one. Three prompt texts
		 * become status codes 1, 3 and 2. Any other message with i1 equal to 2 is passed on as
		 * masked PIN text. Always returns 0.
		 */
		@Override
		public int callback(final int i1, final Pointer pointer, final int i2) {
			logger.info("Callback event args: '{}', '{}', '{}'", i1, (pointer == null) ? "null" : pointer.getString(0), i2);
			final String msg = (pointer == null) ? null : pointer.getString(0);
			// lastMsg starts as "", so the first message always passes. A null message also
			// passes, because "".equals(null) is false. For example, a second "Подождите..." in a
			// row is dropped.
			if (!lastMsg.equals(msg)) {
				// Известные сообщения пересылаем слушателю как события, остальное только протоколируем.
				if ("Вставьте/приложите карту".equals(msg)) {
					onEvent(1);
				} else if ("Подождите...".equals(msg)) {
					onEvent(3);
				} else if ("Введите ПИН:".equals(msg)) {
					onEvent(2);
				} else if (i1 == 2) {
					onPinEdit(msg);
				} else {
					logger.info("Unknown event");
				}
				// A null message does not replace lastMsg, so the message before the null one
				// still counts as a repeat.
				if (msg != null) {
					lastMsg = msg;
				}
			}
			return 0;
		}
		
		private void onEvent(final int code) {
			logger.info("Notify event: {}", code);
			// listener is null outside execute, so any event that arrives then is only logged.
			if (listener != null) {
				listener.onStatusCode(code);
			}
		}
		
		private void onPinEdit(final String currentPin) {
			logger.info("Notify masked pin: {}\n", currentPin);
			if (listener != null) {
				listener.onMessage(currentPin);
			}
		}
		
	} // -- class CallbackImpl
	
	//
	// End: Nested types
	//

	
	private static final Logger logger = LoggerFactory.getLogger(Upos3Api.class);
	
	/**
	 * Ресурс с локализованными сообщениями.
	 */
	private static final ResourceBundle messageBundle = ResourceBundle.getBundle(Upos3Api.class.getPackage().getName() + ".messages");
	
	/**
	 * Список соответствий кодов ошибок UPOS кодам ошибок ядра.
	 */
	private static final Map<Integer, PosResultListener.ErrorCause> errorCauses = new HashMap<Integer, PosResultListener.ErrorCause>();
	static {
		// Codes missing from this map are reported as COMMON_ERROR, through the null check in
		// execute.
		errorCauses.put(5109, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);
		errorCauses.put(5110, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);
		errorCauses.put(572, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);
		errorCauses.put(507, PosResultListener.ErrorCause.WRONG_CARD_EXPIRY_DATE);
		errorCauses.put(4148, PosResultListener.ErrorCause.CARD_BLOCKED);
		errorCauses.put(2004, PosResultListener.ErrorCause.CARD_BLOCKED);
		errorCauses.put(579, PosResultListener.ErrorCause.CARD_BLOCKED);
		errorCauses.put(4137, PosResultListener.ErrorCause.WRONG_PIN);
		errorCauses.put(4455, PosResultListener.ErrorCause.WRONG_PIN);
		errorCauses.put(403, PosResultListener.ErrorCause.WRONG_PIN);
		errorCauses.put(521, PosResultListener.ErrorCause.INSUFFICIENT_FUNDS);
		errorCauses.put(2000, PosResultListener.ErrorCause.CANCELED_BY_USER);
		errorCauses.put(4117, PosResultListener.ErrorCause.CANCELED_BY_USER);
		errorCauses.put(2002, PosResultListener.ErrorCause.TIMEOUT);
		errorCauses.put(4132, PosResultListener.ErrorCause.REJECT_BY_CARD);
		errorCauses.put(4334, PosResultListener.ErrorCause.TIMEOUT);
		errorCauses.put(-1, PosResultListener.ErrorCause.COMMON_ERROR);
	}

	
	/**
	 * Нативная библиотека UPOS.
	 */
	private static LibPilotNt library;
	
	/**
	 * Объект обратного вызова.
	 */
	private static PilotNtCallback callback;
	
	/**
	 * Слушатель сообщений нашего драйвера, наш драйвер шлет сообщения.
	 */
	private PosEventListener listener;
	
	/**
	 * Идентификатор POS-терминала.
	 */
	private String terminalId = "unknown";
	
	@Override
	public void init() throws TerminalApiException {
		try {
			logger.info("Load native library");
			// The library name depends on the OS check in isWindows.
			library = Native.load(isWindows() ? "pilot_nt" : "pilot_unix", LibPilotNt.class);
			System.setProperty("jna.encoding", "windows-1251"); // TODO для UNIX может быть свое значение?
			// The callback is held in a static field so the object stays reachable while native
			// code still calls it.
			callback = new CallbackImpl();
			logger.info("Set callback");
			// checkError only logs, so a failed registration does not stop init.
			checkError(library._SetGUIHandles(callback, 0));
			logger.info("Native library successfully init");
		} catch (final Throwable t) {
			throw new TerminalApiException(t);
		}
	}
	
	@Override
	public DeviceState getState() throws TerminalApiException {
		// The state is 0 when the terminal ID can be read, and -7 for any other return code.
		return new PosState(updateTerminalId() == 0 ? 0 : -7);
	}
	
	@Override
	public DeviceInfo.DeviceInfoBuilder getDeviceInfo() throws TerminalApiException {
		updateTerminalId();
		final DeviceInfo.DeviceInfoBuilder deviceInfo = new DeviceInfo.DeviceInfoBuilder(50, "upos");
		deviceInfo.withPort("n/a");
		deviceInfo.withDriver("3.0");
		deviceInfo.withInfo("Номер терминала: " + terminalId);
		return deviceInfo;
	}

	/**
	 * Обновим идентификатор POS-термнала.
	 * 
	 * @return код операции
	 */
	private int updateTerminalId() {
		// Native.toString reads the buffer up to its first zero byte.
		final byte[] buffer = new byte[9];
		final int rc = library._GetTerminalID(buffer);
		checkError(rc);
		if (rc == 0) {
			final String newId = Native.toString(buffer);
			// The ID is replaced and logged only when it changes, so repeated state polls stay
			// quiet.
			if (!terminalId.equals(newId)) {
				terminalId = newId;
				logger.info("Received terminal id: {}", terminalId);
			}
		}
		return rc;
	}
	
	@Override
	public void shutdown() {
		library._Done();
	}
	
	@Override
	public void execute(final CashlessOperation operation) throws TerminalApiException {
		// Set just before the retry, so if the nested call throws, this catch does not report a
		// second error.
		boolean repeated = false;
		try {
			logger.info("Start payment operation");
			// Set for the callback to use. It must be set here each time, because getResult's
			// finally clears it before a retry.
			listener = operation.getEventListener();
			
			final LibPilotNt.auth_answer6 answer = new LibPilotNt.auth_answer6();
			answer.TType = 1;
			answer.Amount = new NativeLong(operation.getSum().getValue());
			
			// Track2.
			final byte[] track2 = new byte[41];
			
			// The tick snapshot taken before the native call gives the operation time passed to
			// the result.
			final TickSnapshot snapshot = Ticker.snapshot();
			final int rc = library._card_authorize6(null, answer);
			checkError(rc);
			
			// When code 4134 comes back, the day is closed first and, if that succeeds, the whole
			// operation runs again recursively. If the close fails, rc is still 4134, which is not
			// in the map, so the else branch reports COMMON_ERROR.
			if (rc == 4134) {
				logger.error("First close business day");
				final PosTerminal.TerminalResult result = getResult();
				if (result.isSuccess()) {
					repeated = true;
					execute(operation);
					// выходим без обработки результата, сюда не возвращаемся
					return;
				}
			}
			
			if (rc == 0) {
				// The time is the ticks from the snapshot to now.
				final CardPaymentResult result = PaymentResultMapper.buildPaymentResult(operation.getSum(), answer, track2,
						Ticker.getTicks() - snapshot.getStartTicks(), terminalId);
				logger.info("Result: {}", result);
				operation.getResultListener().onPaymentResult(result);
			} else {
				final PosResultListener.ErrorCause errorCause = errorCauses.get(rc);
				// A code missing from the map falls back to COMMON_ERROR.
				operation.getResultListener().onError((errorCause != null) ? errorCause : PosResultListener.ErrorCause.COMMON_ERROR);
			}

		} catch (final Throwable t) {
			// Unless the repeated call already reported it, the result listener gets COMMON_ERROR
			// before the throwable is rethrown as TerminalApiException.
			if (!repeated) {
				operation.getResultListener().onError(PosResultListener.ErrorCause.COMMON_ERROR);
			}
			// ошибку протоколируем как есть
			throw new TerminalApiException(t);
		}
		finally {
			// The listener is cleared on every exit path, so late callbacks reach no listener.
			listener = null;
		}
	}
	
	@Override
	public Terminal.ResultSource getResultSource() {
		// The same object runs operations and serves results.
		return this;
	}

	@Override
	public PosTerminal.TerminalResult getResult() {
		try {
			logger.info("Start close day");
			final LibPilotNt.auth_answer answer = new LibPilotNt.auth_answer();
			answer.TType = 7;
			
			// Only the return code decides success here; the answer fields are read only when it
			// is 0.
			final int status = library._close_day(answer);
			checkError(status);
			if (status != 0) {
				// A failure result has code 1, empty strings and a null map, unlike the empty
				// HashMap the mapper builds.
				return new PosTerminal.TerminalResult(1, "", "", "", null);
			}
			// The mapper turns an RCode of 0 into 0 and anything else, including a blank one, into
			// 1.
			final PosTerminal.TerminalResult result = PaymentResultMapper.buildCloseDayResult(answer, terminalId);
			logger.info("Close day result: {}", result);
			return result;
		} catch (final Throwable t) {
			// ошибку протоколируем как есть
			logger.error("Error on close day", t);
			// Any Throwable is logged and turned into the same failure result, so callers such as
			// execute never see an exception from here.
			return new PosTerminal.TerminalResult(1, "", "", "", null); // TODO при такой ошибке возможно в String message нужно помещать что-то другое.
		}
		finally {
			listener = null;
		}
	}
	
	//
	// Utilities
	//
	
	private static void checkError(final int rc) {
		// Only logs and never throws, so each caller must check rc itself.
		if (rc != 0) {
			logger.info("Command end with error: ({}) {}", rc, describeError(rc));
		}
	}

	private static String describeError(final int code) {
		try {
			// The bundle key is the code as a decimal string. A missing key throws and is caught,
			// giving the fallback text.
			return messageBundle.getString("" + code);
		} catch (final Throwable e) {
			return "Unknown error code: " + code;
		}
	}
	
	private static boolean isWindows() {
		// The check is case-insensitive because of the US-locale lowercasing.
		return System.getProperty("os.name").toLowerCase(Locale.US).contains("windows");
	}
	
	//
	// End: Utilities
	//
	
} // -- class Upos3Api
