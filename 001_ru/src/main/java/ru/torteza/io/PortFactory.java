package ru.torteza.io;

import java.util.HashMap;
import java.util.Map;

import ru.torteza.io.parallel.ParallelPort;
import ru.torteza.io.serial.DataBits;
import ru.torteza.io.serial.Parity;
import ru.torteza.io.serial.SerialPort;
import ru.torteza.io.serial.StopBits;
import ru.torteza.io.serial.SerialParams;
import ru.torteza.io.usb.UsbPort;

/**
 * Фабрика для создания портов
 */
public final class PortFactory {
	/**
	 * Создание виртуального последовательного порта с параметрами по умолчанию (скорость 115200, 8 бит,
	 * 1 стоп бит, нет четности)
	 */
	public static SerialPort createSerialPort(String portDescr) throws WrongPortFormatException {
		// Defaults used whenever the description carries no parameters of its own, or when its
		// colon part does not parse.
		return createSerialPort(portDescr, new SerialParams(115200, DataBits.Eight, StopBits.One, Parity.None));
	}

	/**
	 * Создание виртуального последовательного порта с дополнительными параметрами. Дополнительные параметры можно
	 * использовать двумя способами. Первый - указать строку параметров после двоеточия, например COM1:9600,8,1.5,odd
	 * В этом случае строка с параметрами парсится. Второй
	 * способ - указать параметры как Query Params, как например, COM1?speed=921600&data-bits=8&stop-bits=2&parity=None.
	 * Наименования параметров здесь: speed, data-bits, stop-bits, parity. Значения параметров являются теми же, что при
	 * парсинге строки после двоеточия
	 * 
	 * @param portDescr строка, формат которой распарсен реализацией {@link PortScanner#suggestType(String)}
	 */
	public static SerialPort createSerialPort(String portDescr, SerialParams params) throws WrongPortFormatException {
		// Descriptions whose trimmed length is under 4 characters are rejected before any parsing,
		// so createPort falls through to PortScanner for them.
		if (portDescr == null || portDescr.trim().length() < 4) {
			throw new WrongPortFormatException("Port description is null or empty");
		}
		// A separator at index 0 counts as absent, since the port name before it would be empty.
		int colon = portDescr.lastIndexOf(':');
		int question = portDescr.lastIndexOf('?');
		if (colon <= 0 && question <= 0) { //отсутствуют и дополнительные параметры и вопросительный знак
			return createSerialPort2(portDescr, params);
		}
		// A question mark wins over a colon: everything before it is the name, so a colon there
		// stays in the name. The passed params are not used on this path; keys missing from the
		// query take the parseQueryParams defaults.
		if (question > 0) {
			String name = portDescr.substring(0, question);
			String queryParams = portDescr.substring(question + 1);
			SerialParams serialParams = parseQueryParams(queryParams);
			return createSerialPort2(name, serialParams);
		}
		if (colon > 0) { // при этом колон может быть частью адреса
			try { //если не получается распарсить параметры после колона, то считаем, что это часть адреса
				String name = portDescr.substring(0, colon);
				String serialParamsStr = portDescr.substring(colon + 1);
				// Any parse failure, including a bad speed or an unknown parity, surfaces as
				// WrongPortFormatException and sends control to the fallback below.
				SerialParams serialParams = parseSerialParams(serialParamsStr);
				return createSerialPort2(name, serialParams);
			} catch (WrongPortFormatException e) { // ошибка парсинга - колон не разделитель, а часть адреса
				return createSerialPort2(portDescr, params);
			}
		} else {
			throw new WrongPortFormatException("Wrong connection string: " + portDescr);
		}
	}

	/**
	 * Создание порта по строке описания. Сначала делается попытка создать последовательный порт, затем тип порта
	 * определяется через {@link PortScanner#suggestType(String)}. Так например при передаче строки LPT1 будет создан
	 * параллельный порт. Если тип порта не распознан, то будет сгенерировано исключение.
	 * 
	 * @see PortScanner
	 * 
	 * @param portDescr строка, формат которой распарсен реализацией {@link PortScanner#suggestType(String)}
	 * @return созданный {@link Port}
	 * @throws WrongPortFormatException если тип порта не удалось определить
	 */
	public static Port createPort(String portDescr) throws WrongPortFormatException {
		// Serial is tried first with default params. Its failure is swallowed so that other port
		// types get a chance.
		try {
			return createSerialPort(portDescr);
		} catch (WrongPortFormatException ignored) {
		}
		//зная, как кодируется параллельный порт, мы можем его создать тут сразу
		PortType type = PortScanner.suggestType(portDescr);
		if (type == PortType.ParallelPort) {
			return new ParallelPort(portDescr);
		} else if (type == PortType.UsbPort) {
			return new UsbPort(portDescr);
		} else {
			throw new WrongPortFormatException("Unknown port: " + portDescr);
		}
	}

	//создание виртуального последовательного порта
	private static SerialPort createSerialPort2(String portDescr, SerialParams params) throws WrongPortFormatException {
		// Only descriptions that PortScanner classifies as serial are accepted. The exception for
		// any other type also drives the colon fallback and createPort.
		PortType type = PortScanner.suggestType(portDescr);
		if (type != PortType.SerialPort) {
			throw new WrongPortFormatException("Wrong port type, needs serial " + portDescr);
		}
		return new SerialPort(portDescr, params);
	}

	//парсинг параметров порта, имеющих вид 9600,8,1,None
	private static SerialParams parseSerialParams(String serialParamsStr) throws WrongPortFormatException {
		// Matching is done on the lower-cased text. Data bits are a single digit and stop bits
		// only 1, 1.5 or 2, e.g. 9600,8,1.5,None.
		if (serialParamsStr.toLowerCase().matches("\\d+,\\d,(1|1\\.5|2),(none|odd|even|mark|space)")) {
			String[] split = serialParamsStr.split(",");
			int speed;
			try {
				speed = Integer.parseInt(split[0]);
			} catch (NumberFormatException e) {
				throw new WrongPortFormatException(e);
			}
			if (!SerialParams.isValidSpeed(speed)) {
				throw new WrongPortFormatException("Wrong port speed: " + split[0]);
			}
			try {
				DataBits dataBits = DataBits.value(split[1]);
				StopBits stopBits = StopBits.value(split[2]);
				// Parity is matched against the constant names ignoring case; an unknown name is
				// wrapped below.
				Parity parity = parityIgnoreCase(split[3]);
				return new SerialParams(speed, dataBits, stopBits, parity);
			} catch (Throwable e) {
				throw new WrongPortFormatException(e);
			}
		} else {
			throw new WrongPortFormatException("Wrong port params string: " + serialParamsStr);
		}
	}

	private static Parity parityIgnoreCase(String name) {
		for (Parity p : Parity.values()) {
			if (p.name().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return Parity.valueOf(name);
	}

	//парсинг Query параметров, например speed=921600&data-bits=8&stop-bits=2&parity=None
	private static SerialParams parseQueryParams(String queryParams) throws WrongPortFormatException {
		Map<String, String> queryParamsMap = new HashMap<>();
		// Each pair must contain exactly one '=' with a non-blank key and value, so an empty query
		// or "speed=" throws. Keys are case-sensitive and untrimmed. A repeated key keeps its last
		// value, and unknown keys are ignored.
		String[] split = queryParams.split("&");
		for (String keyVal : split) {
			String[] keyValSplit = keyVal.split("=");
			if (keyValSplit.length != 2) {
				throw new WrongPortFormatException("Wrong parameter: " + keyVal);
			} else if (keyValSplit[0].trim().isEmpty() || keyValSplit[1].trim().isEmpty()) {
				throw new WrongPortFormatException("Wrong parameter: " + keyVal);
			} else {
				queryParamsMap.put(keyValSplit[0], keyValSplit[1]);
			}
		}
		int speed;
		try {
			// Missing keys fall back to 115200, 8, 1, None. Only NumberFormatException is wrapped
			// here; the speed-range exception passes straight out.
			speed = Integer.parseInt(queryParamsMap.getOrDefault("speed", "115200"));
			if (!SerialParams.isValidSpeed(speed)) {
				throw new WrongPortFormatException("Wrong port speed: " + speed);
			}
		} catch (NumberFormatException e) {
			throw new WrongPortFormatException(e);
		}
		try {
			DataBits dataBits = DataBits.value(queryParamsMap.getOrDefault("data-bits", "8"));
			StopBits stopBits = StopBits.value(queryParamsMap.getOrDefault("stop-bits", "1"));
			Parity parity = Parity.valueOf(queryParamsMap.getOrDefault("parity", "None"));
			return new SerialParams(speed, dataBits, stopBits, parity);
		} catch (Throwable e) {
			throw new WrongPortFormatException(e);
		}
	}
}
