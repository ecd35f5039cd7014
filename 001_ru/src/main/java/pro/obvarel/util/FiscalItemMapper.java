/*
 * Turns one cart line into fiscal items for the printer library. If the line's sum does not split
 * evenly over its count, it becomes two items at adjacent unit prices. toFiscalItem copies the
 * product, tax, payment, agent and mark fields around each price and count.
 */
package pro.obvarel.util;

import java.util.LinkedList;
import java.util.List;

import pro.obvarel.model2.sale.AgentDto;
import pro.obvarel.model2.sale.cart.CartItemDto;

import ru.torteza.hdw.dev.printer.AgentData;
import ru.torteza.hdw.dev.printer.FiscalItem;
import ru.torteza.hdw.dev.printer.Supplier2;

public final class FiscalItemMapper {
    public static List<FiscalItem> toFiscalItems(CartItemDto cartItemDto) {
        List<FiscalItem> result = new LinkedList<>();
        // With no total sum and no discount, the listed price and count are used unchanged.
        if (cartItemDto.getTotalSum() == null && cartItemDto.getDiscountSum() == 0) {
            result.add(toFiscalItem(cartItemDto, cartItemDto.getPrice(), cartItemDto.getCount()));
        } else {
            // Otherwise amountSum is multiplied by 1000 and divided by count. If it divides
            // exactly, for example 12 over 4 giving 3000, one item suffices. A count of zero
            // throws ArithmeticException here.
            if (cartItemDto.getAmountSum() * 1000L % cartItemDto.getCount() == 0) {
                long price = cartItemDto.getAmountSum() * 1000L / cartItemDto.getCount();
                result.add(toFiscalItem(cartItemDto, price, cartItemDto.getCount()));
            } else {
                // Хитрый расчет цены
                long sp = cartItemDto.getAmountSum() * 1000L; // Сумма продаж
                // Example: amountSum 10 and count 3 give sp 10000, upper 3333 and lower 3334.
                // upperCount is 3*3334-10000 = 2, so 2*3333 + 1*3334 = 10000. upperCount always
                // equals count minus sp mod count, so it lies between 1 and count-1, both items
                // get positive counts, and their total is exactly sp.
                long upper = sp / cartItemDto.getCount();
                long lower = upper + 1;
                // Считаем сколько товара будет по upper
                int upperCount = (int) (cartItemDto.getCount() * lower - sp);
                result.add(toFiscalItem(cartItemDto, upper, upperCount));
                result.add(toFiscalItem(cartItemDto, lower, cartItemDto.getCount() - upperCount));
            }
        }
        return result;
    }

    private static FiscalItem toFiscalItem(CartItemDto cartItemDto, long price, int count) {
        return new FiscalItem(
                cartItemDto.getProduct().getSubjectType(),
                cartItemDto.getName(),
                cartItemDto.getPaymentMethod(),
                price,
                count,
                null,
                null,
                cartItemDto.getProduct().getTaxId(),
                cartItemDto.getProduct().getTaxSystemId(),
                toAgentData(cartItemDto.getAgent()),
                cartItemDto.getMarkCode()
        );
    }

    public static AgentData toAgentData(AgentDto agent) {
        // A cart line without an agent gets a null AgentData.
        if (agent == null) {
            return null;
        }
        return new AgentData(agent.getAgentType(), new Supplier2(agent.getTaxNumber(), null, agent.getNormalizedPhones()));
    }
}
