package ru.torteza.locker2.voung;

/**
 * Фабрика для конфигурации с 50 ячейками на борту.
 */
public class Factory50 extends Factory25 {

	@Override
	protected int getLineCount() {
		return 50;
	}

}
