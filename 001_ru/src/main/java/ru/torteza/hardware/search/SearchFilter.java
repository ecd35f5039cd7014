package ru.torteza.hardware.search;

import ru.torteza.hardware.lookup.DeviceDescription;

/**
 * Интерфейс для фильтра при поиске устройств
 */
public interface SearchFilter {
	/**
	 * Необходимо ли искать устройство
	 * 
	 * @param desc
	 *            Описание устройства
	 * @param port
	 *            Имя порта
	 * @return True - искать, иначе нет
	 */
	boolean accepts(DeviceDescription desc, String port);

	/**
	 * Здесь можно добавить поиск какого либо найденного устройства.
	 * 
	 * @param desc
	 *            Найденное описание устройства
	 */
	void onFound(DeviceDescription desc);
}
