package ru.torteza.hardware.currency.set;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import ru.ralriro.currency.CurrencyValidator;
import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;

/**
 * Контейнер для хранения купюр.
 * 
 * */
public class DenominationSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Хранилище.
	 * */
	private Map<Denomination, Integer> map;

	/**
	 * Конструктор инициализации контейнера. для пустого хранилища.
	 * */
	public DenominationSet() {
		map = new HashMap<>();
	}

	/**
	 * Конструктор инициализации с одной единицей хранения.
	 * 
	 * @param denomination
	 *            - купюра.
	 * */
	public DenominationSet(Denomination denomination) {
		this();

		add(denomination);
	}

	/**
	 * Конструктор инициализации
	 * 
	 * @param denomination
	 *            - инициирующая купюра.
	 * 
	 * @param count
	 *            - количество.
	 * */
	public DenominationSet(Denomination denomination, int count) {
		this();

		add(denomination, count);
	}

	/**
	 * Конструктор инициализации
	 * 
	 * @param map
	 *            - хранилище.
	 * */
	public DenominationSet(Map<Denomination, Integer> map) {
		this();

		// A null map gives an empty set. Entries are copied through add, so a null key or a count
		// of zero or less throws.
		if (map != null) {
			for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
				add(en.getKey(), en.getValue());
			}
		}
	}

	/**
	 * Добавить единицу в хранилище.
	 * 
	 * @param denomination
	 *            - купюра.
	 * */
	public final synchronized void add(Denomination denomination) {
		add(denomination, 1);
	}

	/**
	 * Добавить количество единиц в хранилище.
	 * 
	 * @param denomination
	 *            - купюра.
	 * 
	 * @param count
	 *            - количество положительное
	 * */
	public final synchronized void add(Denomination denomination, int count) {
		if (denomination == null) {
			throw new NullPointerException("Denomination is null");
		}
		// Zero and negative counts are rejected, so this path never stores a non-positive count.
		if (count <= 0) {
			throw new IllegalArgumentException("Count must be positive. Value is " + count);
		}

		Integer have = map.get(denomination);
		if (have == null) {
			map.put(denomination, count);
		} else {
			// Repeated adds accumulate: adding 2 and then 3 of one note stores 5.
			map.put(denomination, have + count);
		}
	}

	/**
	 * Убрать из хранилища заданное количество единиц.
	 * 
	 * @param denomination
	 *            - купюра.
	 * 
	 * @param count
	 *            - количество единиц.
	 * */
	public final synchronized void remove(Denomination denomination, int count) {
		if (denomination == null) {
			throw new NullPointerException("Denomination is null");
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Count must be positive. Value is " + count);
		}

		Integer have = map.get(denomination);
		// Removing more than is held fails before anything changes, so the set is left as it was.
		if (have == null || have < count) {
			throw new IllegalArgumentException("Insufficient amount");
		}

		// The entry is dropped at zero rather than kept. A key stays only while notes of it
		// remain, so getCurrencies and getMin/MaxDenomination skip used-up notes.
		if (have == count) {
			map.remove(denomination);
		} else {
			map.put(denomination, have - count);
		}
	}

	/**
	 * Добавление содержимого второго хранилища в первое. соединение.
	 * 
	 * @param set
	 *            - второе хранилище.
	 * */
	public final void add(DenominationSet set) {
		add(set.copyMap());
	}

	/**
	 * A copy taken under this set's lock, so another set can read it without holding both locks.
	 */
	private synchronized Map<Denomination, Integer> copyMap() {
		return new HashMap<>(map);
	}

	/**
	 * Добавление содержимого второго хранилища в первое. соединение.
	 * 
	 * @param otherMap
	 *            - второе хранилище в виде таблици.
	 * */
	public final synchronized void add(Map<Denomination, Integer> otherMap) {
		// Counts from the other map are summed into this one as they are, without the
		// positive-count check that add(Denomination, int) makes.
		for (Map.Entry<Denomination, Integer> en : otherMap.entrySet()) {
			Integer have = map.get(en.getKey());
			map.put(en.getKey(), en.getValue() + (have == null ? 0 : have));
		}
	}

	/**
	 * Возвращает коды валют имеющихся купюр.
	 * 
	 * @return массив кодов валют.
	 * */
	public synchronized String[] getCurrencies() {
		// A TreeSet drops duplicate codes and returns them in sorted order.
		SortedSet<String> currencies = new TreeSet<String>();
		for (Denomination den : map.keySet()) {
			currencies.add(den.getNominal().getCurrency());
		}
		return currencies.toArray(new String[currencies.size()]);
	}

	/**
	 * Получение почищеничной суммы для заданной валюты
	 * 
	 * @param currency
	 *            - код валюты.
	 * @return сумма.
	 * */
	public synchronized Sum getTotal(String currency) {
		CurrencyValidator.requireCode(currency);
		long total = 0;
		for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
			if (currency.equals(en.getKey().getNominal().getCurrency())) {
				// Each note's value is multiplied by its count: 3 notes of value 100 add 300 to
				// the total.
				total += (en.getKey().getNominal().getValue() * en.getValue());
			}
		}
		return new Sum(total, currency);
	}

	/**
	 * Возвращает число экземпляров купюры.
	 * 
	 * @param den
	 *            - купюра.
	 * @return количество для заданной купюры. 0, если не имеется такой купюры.
	 * */
	public synchronized int getCount(Denomination den) {
		Integer count = map.get(den);
		return count != null ? count : 0;
	}

	/**
	 * Возвращает набор всех уровней для заданной валюты.
	 * 
	 * @param currency
	 *            - код валюты.
	 * @return набор.
	 * */
	public synchronized DenominationSet getSubSet(String currency) {
		CurrencyValidator.requireCode(currency);
		Map<Denomination, Integer> subSet = new HashMap<Denomination, Integer>();
		for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
			if (currency.equals(en.getKey().getNominal().getCurrency())) {
				subSet.put(en.getKey(), en.getValue());
			}
		}
		return new DenominationSet(subSet);
	}

	/**
	 * Возвращает набор всех уровней для заданной валюты.
	 * 
	 * @param currency
	 *            - код валюты.
	 * @param maxLevel
	 *            - максимальное количество для возвращения.
	 * @return набор.
	 * */
	public synchronized DenominationSet getSubSet(String currency, int maxLevel) {
		CurrencyValidator.requireCode(currency);
		Map<Denomination, Integer> subSet = new HashMap<Denomination, Integer>();
		for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
			if (currency.equals(en.getKey().getNominal().getCurrency())) {
				// Caps each count at maxLevel. maxLevel must be positive, because a capped count
				// of zero or less is rejected when the new set is built.
				subSet.put(en.getKey(), Math.min(en.getValue(), maxLevel));
			}
		}
		return new DenominationSet(subSet);
	}

	/**
	 * Возвращает минимальную купюру для заданной валюты.
	 * 
	 * @param currency
	 *            - код валюты.
	 * @return купюра. null если нет такой валюты в хранилище.
	 * */
	public synchronized Denomination getMinDenomination(String currency) {
		CurrencyValidator.requireCode(currency);
		Denomination min = null;
		for (Denomination den : map.keySet()) {
			if (currency.equals(den.getNominal().getCurrency())) {
				if (min == null || min.getNominal().getValue() > den.getNominal().getValue()) {
					min = den;
				}
			}
		}
		return min;
	}

	/**
	 * Возвращает максимальную купюру для заданной валюты.
	 * 
	 * @param currency
	 *            - код валюты.
	 * @return купюра. null если нет такой валюты в хранилище.
	 * */
	public synchronized Denomination getMaxDenomination(String currency) {
		Denomination max = null;
		for (Denomination den : map.keySet()) {
			if (currency.equals(den.getNominal().getCurrency())) {
				if (max == null || max.getNominal().getValue() < den.getNominal().getValue()) {
					max = den;
				}
			}
		}
		return max;
	}

	/**
	 * Возвращает упорядоченный по кодам валют массив сумм общей стоимости.
	 * 
	 * @return массив сумм.
	 * */
	public synchronized List<Sum> getTotals() {
		Map<String, Long> totals = new TreeMap<String, Long>();
		for (Map.Entry<Denomination, Integer> den : map.entrySet()) {
			Denomination denomination = den.getKey();
			Long tot = totals.get(denomination.getNominal().getCurrency());
			// Totals are accumulated per currency code in a TreeMap, so the resulting list is
			// ordered by code.
			totals.put(denomination.getNominal().getCurrency(), denomination.getNominal().getValue() * den.getValue()
					+ (tot != null ? tot : 0));
		}
		List<Sum> sums = new LinkedList<Sum>();
		for (Map.Entry<String, Long> en : totals.entrySet()) {
			sums.add(new Sum(en.getValue(), en.getKey()));
		}
		return sums;
	}

	/**
	 * Возвращает сортированые по номиналу данные
	 * 
	 * @return упорядоченную по возрастанию номинала карту.
	 * */
	public synchronized SortedMap<Denomination, Integer> getCounts() {
		// This is a copy ordered by Denomination's natural ordering. Changing it does not touch
		// this set.
		SortedMap<Denomination, Integer> cnts = new TreeMap<Denomination, Integer>();
		cnts.putAll(map);
		return cnts;
	}

	/**
	 * Возвращает упорядоченный список для заданной валюты.
	 * 
	 * @param currency
	 *            - код валюты.
	 * @return список.
	 * */
	public synchronized SortedMap<Denomination, Integer> getCounts(String currency) {
		CurrencyValidator.requireCode(currency);
		SortedMap<Denomination, Integer> subSet = new TreeMap<Denomination, Integer>();
		for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
			if (currency.equals(en.getKey().getNominal().getCurrency())) {
				subSet.put(en.getKey(), en.getValue());
			}
		}
		return subSet;
	}

	/**
	 * Изьять содержимое.
	 * 
	 * @return хранилище купюр.
	 * */
	public synchronized Map<Denomination, Integer> empty() {
		// The live map is handed over and replaced with a new empty one. The caller owns the
		// returned map, and later changes to this set do not reach it.
		Map<Denomination, Integer> tmp = map;
		map = new HashMap<>();
		return tmp;
	}

	/**
	 * Проверка наличия элементов в контейнере.
	 * 
	 * @return true - если не содержит элементов.
	 * */
	public synchronized boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Возвращает общее число полученных единиц.
	 * 
	 * @return число.
	 * */
	public synchronized int getTotalCount() {
		int result = 0;
		for (Integer cnt : map.values()) {
			result += cnt;
		}
		return result;
	}

	/**
	 * Проверяется содержит ли данный контейнер необходимый набор.
	 * 
	 * @param set
	 *            - набор.
	 * 
	 * @return - true - достаточно.
	 * */
	public final boolean enough(DenominationSet set) {
		Map<Denomination, Integer> other = set.copyMap();
		synchronized (this) {
			for (Map.Entry<Denomination, Integer> en : other.entrySet()) {
				Integer have = map.get(en.getKey());
				if (have == null || have < en.getValue()) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Возвращает долю заданной купюры от общего количества в хранилище.
	 * 
	 * @param den
	 *            - заданная купюруа.
	 * @return число - 0-1.0.
	 * */
	public synchronized double getRatio(Denomination den) {
		double result = 0.0;
		if (map.isEmpty()) {
			return result;
		}

		Integer count = map.get(den);
		// Returns 0.0 both for an empty set and for an absent note, so getTotalCount is never zero
		// when the division is reached.
		if (count == null || count == 0) {
			return result;
		}
		// This is the share of notes by count, not by value: 2 of 10 notes gives 0.2.
		return (1.0d * count) / getTotalCount();
	}

	/**
	 * Возвращает массив отношений.
	 * 
	 * @return отображение купюра / отношение.
	 * */
	public synchronized SortedMap<Denomination, Double> getRatios() {
		int total = getTotalCount();
		SortedMap<Denomination, Double> ratios = new TreeMap<>();

		// An empty set yields an empty map, with no division by zero.
		if (total > 0) {
			for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
				ratios.put(en.getKey(), (1.0d * en.getValue()) / total);
			}
		}
		return ratios;
	}

	/**
	 * Возвращает уровни для получения связи (по идентификатору).
	 * 
	 * @return список по порядку.
	 * */
	public final synchronized SortedMap<Integer, Integer> getLevelsById() {
		SortedMap<Integer, Integer> levels = new TreeMap<Integer, Integer>();

		for (Map.Entry<Denomination, Integer> en : map.entrySet()) {
			// Denominations with the same id collapse into one entry, and the one iterated last
			// wins.
			levels.put(en.getKey().getId(), en.getValue());
		}

		return levels;
	}

	@Override
	public String toString() {
		return "DenominationSet{" + "map=" + map + '}';
	}
}
