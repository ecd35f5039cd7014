package ru.torteza.locker2.voung;

/**
 * Фабрика для конфигурации с 36 ячейками на борту.
 */
public class Factory36 extends Factory25 {

	@Override
	protected int getLineCount() {
		return 36;
	}

}
