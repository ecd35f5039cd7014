package ru.torteza.pos.upos3;

import com.sun.jna.Native;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.CardPaymentResult;
import ru.torteza.pos.PosTerminal;
import ru.torteza.pos.upos3.ntv.LibPilotNt;

class PaymentResultMapper {
	
	/**
	 * regexp дорожки 2 с номером карты.
	 */
	private static final Pattern rePan = Pattern.compile("(\\d*)=(\\d{2})(\\d{2})(\\d{3})(\\d*)$");
	private static final Pattern rePan2 = Pattern.compile("M(\\d*)=(\\d{2})(\\d{2})$"); // TODO так тоже бывает, но не знаю как заполнять поля
	
	private static final Logger log = LoggerFactory.getLogger(PaymentResultMapper.class);
	
	
	private PaymentResultMapper() {
		throw new IllegalStateException("Utility class");
	}
	
	/** 
	 * Метод построения результата операции по оплате.
	 * 
	 * @param sum сумма операции
	 * @param auth данные о полученной авторизации
	 * @param track2 дорожка 2 полученной карточки
	 * @param time время выполнения операции
	 * @param terminalId идентификатор POS-терминала
	 * 
	 * @return результат операции по оплате.
	 */
	static CardPaymentResult buildPaymentResult(final Sum sum, final LibPilotNt.auth_answer6 auth, final byte[] track2,
			final long time, final String terminalId) {
		final String authCode = Native.toString(auth.AuthCode);
		final String cardId = Native.toString(auth.CardID);
		final String transDate = Native.toString(auth.TransDate);
		final String rrn = Native.toString(auth.RRN);
		
		final Date pdate = parseDate(transDate);
		
		// The receipt text is normalized before the merchant id is searched in it.
		final String check = normalizeNewlines((auth.Check != null) ? auth.Check.getString(0) : null);
		final String mid = extractMerchantId(check);
		extractPan(track2);
		return new CardPaymentResult(
			sum, terminalId, cardId, "n/a", auth.CType, authCode, mid, rrn, pdate, check, time);
	}
	
	/** 
	 * Метод построения результата закрытия дня.
	 * 
	 * @param auth данные о полученной авторизации
	 * @param terminalId идентификатор POS-терминала
	 * 
	 * @return результат закрытия дня.
	 */
	static PosTerminal.TerminalResult buildCloseDayResult(final LibPilotNt.auth_answer auth, final String terminalId) {
		int status = -1;
		final String rcode = Native.toString(auth.RCode);
		// A blank RCode leaves status at -1, so the result code is 1. A non-numeric one throws
		// NumberFormatException, which getResult turns into a failure result.
		if (!rcode.trim().isEmpty()) {
			status = Integer.parseInt(rcode.trim());
		}
		final String message = Native.toString(auth.AMessage);
		final String check = normalizeNewlines((auth.Check != null) ? auth.Check.getString(0) : null);
		
		return new PosTerminal.TerminalResult((status == 0) ? 0 : 1, message,
				terminalId, check, new HashMap<>());
	}

	/**
	 * Метод разбора номера карты из Track2
	 * @param track2buffer буфер с дорожкой 2 карты
	 */
	private static String extractPan(final byte[] track2buffer) {
		String pan = null;
		final String track2 = new String(track2buffer);
		final Matcher m = rePan.matcher(track2);
		final Matcher m2 = rePan2.matcher(track2);
		
		if (m.matches()) {
			pan = m.group(1);
		} else if (m2.matches()) {
			pan = m2.group(1);
		}
		
		// Only the buffer length is logged, so card data stays out of the log.
		if (pan == null) {
			// данные дорожки карты в протокол не пишем
			log.warn("PAN is null, track2 length={}", track2buffer.length);
		}
		
		return pan;
	}
	
	/**
	 * Метод парсинга даты и времени.
	 * 
	 * @param date дата и время в виде строки
	 * 
	 * @return дата и время в виде объекта
	 */
	static Date parseDate(final String date) {
		try {
			// A new SimpleDateFormat is made per call since that class is not thread-safe. If both
			// formats fail, the current time is returned.
			return new SimpleDateFormat("HH:mm:ss dd.MM.yyyy").parse(date);
		} catch (final ParseException pe) {
			try {
				return new SimpleDateFormat("yyyyMMddHHmmss").parse(date);
			} catch (final ParseException pe2) {
				log.error("Error on parse date", pe2);
				return new Date();
			}
		}
	}
	
	static String extractMerchantId(final String check) {
		if (check != null) {
			// Takes the digits after "Мерчант" and spaces or colons on any line, e.g. "Мерчант:
			// 123456" gives "123456".
			final Pattern p = Pattern.compile("(?m)^.*Мерчант[ :]+(\\d+).*");
			final Matcher m = p.matcher(check);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "n/a";
	}
	
	/**
	 * Кажется UPOS присылает \n\r, \r в различных местах. Типа .Check.getString(0).
	 */
	static String normalizeNewlines(final String string) {
		if ((string == null) || string.isEmpty()) {
			return string;
		}
		// CRLF is replaced before a lone CR so one break stays one, then runs collapse:
		// "a\r\n\r\nb\rc" becomes "a\nb\nc", which drops blank lines.
		return string.replace("\r\n", "\n").replace("\r", "\n").replaceAll("\n{2,}", "\n"); // Два или более переводов строки заменяем на один
	}

}
