/*
 * Groups the cash units one device accepted, as a count per denomination, and derives per-currency
 * figures from that map. The constructor requires both the box and the map. The three derived
 * methods each walk the map and read the currency code from each denomination's nominal, so a map
 * holding several currencies is summarized one currency at a time.
 */
package pro.obvarel.model2.cash;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.ToString;

import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.model.hardware.BoxId;

@Schema(description = "Массив принятых купюр/монет одним устройством")
@Keep
@ToString
public class CashBoxItemDto {
	@Schema(
			description = "Описание устройства",
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@SerializedName("box")
	@NotNull
	@Getter
	private final BoxId box;
	
	@Schema(
			description = "Покупюрный набор, купюры - количество",
			requiredMode = Schema.RequiredMode.REQUIRED
	)
	@SerializedName("cashCount")
	@Getter
	private final Map<Denomination, Integer> cashCount;
	
	public CashBoxItemDto(@NotNull final BoxId box,
	                      final Map<Denomination, Integer> cashCount) {
		Preconditions.requireNotNull(box, "box");
		Preconditions.requireNotNull(cashCount, "cashCount");
		
		this.box = box;
		this.cashCount = cashCount;
	}

	@Schema(
			hidden = true
	)
	public synchronized Integer[] getCurrencies() {
		// TreeSet drops repeated codes and sorts them ascending, so keys with codes 2, 1, 2 give
		// [1, 2].
		final SortedSet<Integer> currencySet = new TreeSet<>();
		// Covers instances that Gson creates without running the constructor, where the map may be
		// absent.
		if (cashCount == null) {
			return new Integer[0];
		}
		for (Denomination d : cashCount.keySet()) {
			currencySet.add(d.getNominal().getCurrencyCode());
		}
		return currencySet.toArray(new Integer[0]);
	}

	// Returns null when no denomination has the given currency code
	@Schema(
			hidden = true
	)
	public synchronized Sum getTotal(final int currencyCode) {
		if (cashCount == null)
			return null;
		
		Sum total = null;
		for (Map.Entry<Denomination, Integer> pair : cashCount.entrySet()) {
			if (currencyCode != pair.getKey().getNominal().getCurrencyCode())
				continue;
			
			// The first match seeds the total. For {a(code 1):3, b(code 1):2, c(code 2):5},
			// getTotal(1) is a×3 plus b×2, and c is skipped.
			if (total == null) {
				total = pair.getKey().getNominal().mul(pair.getValue());
			} else {
				total = total.add(pair.getKey().getNominal().mul(pair.getValue()));
			}
		}
		return total;
	}

	@Schema(
			hidden = true
	)
	public int getCount(final int currencyCode) {
		// Adds piece counts, not values: for the same map getCount(1) is 5, and an unknown code
		// gives 0.
		int total = 0;
		if (cashCount == null)
			return total;
		
		for (Map.Entry<Denomination, Integer> pair : cashCount.entrySet()) {
			if (currencyCode != pair.getKey().getNominal().getCurrencyCode())
				continue;

			total += pair.getValue();
		}
		return total;
	}
}
