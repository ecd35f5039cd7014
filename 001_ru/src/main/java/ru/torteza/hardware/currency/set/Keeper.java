package ru.torteza.hardware.currency.set;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.ralriro.currency.Denomination;

/**
 * Адаптер, описывающий хранилище купюр.
 */
public class Keeper implements Serializable {
	/**
	 * Отображение вида <Купюра, число единиц>.
	 */
	private Map<Denomination, Integer> map;

	/**
	 * Конструктор по умолчанию для любого наследника.
	 */
	public Keeper() {
		map = new HashMap<>();
	}

	/**
	 * Конструктор инициализации.
	 *
	 * @param denomination
	 *            купюра.
	 */
	public Keeper(Denomination denomination) {
		this(denomination, 1);
	}

	/**
	 * Конструктор инициализации.
	 * 
	 * @param denomination
	 *            - купюра.
	 * @param count
	 *            - число единиц.
	 */
	public Keeper(Denomination denomination, int count) {
		map = new HashMap<>();
		// The count is stored as given, even zero or negative.
		map.put(denomination, count);
	}

	/**
	 * Конструктор инициализации.
	 * 
	 * @param aMap
	 *            - отображение хранилища.
	 */
	public Keeper(Map<Denomination, Integer> aMap) {
		if (aMap == null) {
			throw new IllegalArgumentException("Map is null");
		}
		// The given map itself is kept, not a copy, so the caller's later changes show up here.
		map = aMap;
	}

	/**
	 * Возвращает значение данной купюры в связи.
	 * 
	 * @param den
	 *            - купюра.
	 * 
	 * @return кол-во единиц. 0 при отсутствии данных купюр.
	 */
	public int getCount(Denomination den) {
		Integer result = map.get(den);
		// Returns 0 when the note is absent.
		return result != null ? result : 0;
	}
}
