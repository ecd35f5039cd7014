package ru.torteza.locker2.voung;

/**
 * Фабрика для конфигурации с 30 ячейками на борту.
 */
public class Factory30 extends Factory25 {

	@Override
	protected int getLineCount() {
		return 30;
	}

}
