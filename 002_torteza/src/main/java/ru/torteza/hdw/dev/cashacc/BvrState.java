package ru.torteza.hdw.dev.cashacc;

import ru.torteza.hdw.handling.DeviceState;

/**
 * Bill acceptor state codes passed to DeviceState. No constant here uses the value 13.
 */
public class BvrState extends DeviceState {
	/** Переполнение стекера */
	public final static int STATE_STACK_OVERFLOW = 1;
	/** Стекер извлечен */
	public final static int STATE_STACK_OUT = 2;
	/** Купюра в распознавателе при включении */
	public final static int STATE_JAMM_IN_HEAD = 3;
	/** Заклинивание в стекере при включении */
	public final static int STATE_JAMM_IN_STACK = 4;
	/** Ошибка мотора стекера */
	public final static int STATE_STACK_MOTOR_ERROR = 5;
	/** Сбой транспортного механизма */
	public final static int STATE_TRANSPORT_MOTOR_ERROR = 6;
	/** Сбой юстирующего механизма */
	public final static int STATE_ALIGN_MOTOR_ERROR = 7;
	/** Проблемы инициализации стекера */
	public final static int STATE_INIT_STACK_ERROR = 8;
	/** Ошибка оптического канала. */
	public final static int STATE_OPTIC_CANAL_ERROR = 9;
	public final static int STATE_MAG_CANAL_ERROR = 10;
	public final static int STATE_CAP_CANAL_ERROR = 11;
	/** Ошибка ПЗУ. */
	public final static int STATE_ROM_ERROR = 12;
	/** Обнаружена попытка мошенничества. */
	public final static int STATE_FRAUD_DETECTED = 14;

	/**
	 * Passed as the flags argument of the two-argument constructor.
	 */
	public final static int FLAG_POSSIBLE_JAMM = 1;

	/**
	 * The first argument is always (short) 3 for this class.
	 */
	public BvrState(int state) {
		super((short) 3, state);
	}

	public BvrState(int state, int flags) {
		super((short) 3, state, flags);
	}
}
