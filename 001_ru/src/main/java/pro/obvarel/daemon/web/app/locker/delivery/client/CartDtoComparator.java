/*
 * Orders carts by their product ids. Each cart becomes a key of its ids, sorted and comma-joined,
 * and the keys are compared as strings. Arguments that are not CartDto fail with
 * ClassCastException.
 */
package pro.obvarel.daemon.web.app.locker.delivery.client;

import java.util.Comparator;
import java.util.stream.Collectors;

import pro.obvarel.model2.sale.cart.CartDto;

class CartDtoComparator implements Comparator {

	public int compareItems(CartDto d1, CartDto d2) {
		return getItemKey(d1).compareTo(getItemKey(d2));
	}

	private String getItemKey(CartDto d) {
		return d.getItems().stream()
				.map(i -> i.getProduct().getId())
				.sorted()
				.map(id -> id.toString())
				.collect(Collectors.joining(","));
	}

	@Override
	public int compare(Object t1, Object t2) {
		return compareItems((CartDto)t1, (CartDto)t2);
	}
}
