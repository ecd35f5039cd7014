package ru.torteza.locker2.voung;

/**
 * Фабрика для конфигурации с 18 ячейками на борту.
 */
public class Factory18 extends Factory25 {

	@Override
	protected int getLineCount() {
		return 18;
	}

}
