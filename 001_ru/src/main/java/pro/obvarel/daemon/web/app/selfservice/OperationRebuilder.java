/*
 * Builds a copy of a payment operation whose order items are replaced to match the cash held in a
 * keeper, keeping every other field and the order's pre-payment, post-payment and netting sums.
 * The first order item serves as the pattern for any new line, so the order must have at least one
 * item.
 */
package pro.obvarel.daemon.web.app.selfservice;

import java.util.LinkedList;
import java.util.List;

import pro.obvarel.daemon.module.payment.Order;
import pro.obvarel.daemon.module.payment.cash.Keeper2;
import pro.obvarel.model2.sale.cart.CartItemDto;
import pro.obvarel.model2.sale.product.ProductBuilder;
import pro.obvarel.model2.sale.product.ProductDto;

class OperationRebuilder {
    public static PaymentOperation rebuild(PaymentOperation operation, Keeper2 keeper, boolean cancel) {
        return new PaymentOperation(operation.getMenuItemId(),
                operation.getLoyaltyOperation(),
                operation.getExtPaymentOperations(),
                operation.getExtOrderId(),
                rebuildOrder(operation, keeper, cancel),
                operation.getReceipt(),
                operation.getAttributes());
    }

    private static Order rebuildOrder(PaymentOperation operation, Keeper2 keeper, boolean cancel) {
        Order order = operation.getOrder();
        return new Order(rebuildItems(operation, keeper, cancel),
                order.getPrePaymentSum(), order.getPostPaymentSum(), order.getNettingSum());

    }

    private static List<CartItemDto> rebuildItems(PaymentOperation operation, Keeper2 keeper, boolean cancel) {
        List<CartItemDto> items = new LinkedList<>();

        List<CartItemDto> operationItems = operation.getOrder().getItems();
        CartItemDto pattern = operationItems.get(0);

        if (!cancel) {
            // Surplus over the operation's payment sum, which already subtracts external payments;
            // e.g. keeper 500 and payment 450 give 50.
            long depositSum = keeper.getTotal().getValue() - operation.getPaymentSum();

            // A pattern with count 1000 absorbs the surplus into its price (300 becomes 350) with
            // its discount kept; otherwise the pattern stays and a new line with count 1000,
            // priced at the surplus and with zero discount, follows it.
            if (pattern.getCount() == 1000) {
                items.add(new CartItemDto(pattern.getProduct(),
                        pattern.getPrice() + depositSum,
                        pattern.getCount(),
                        pattern.getPaymentMethod(),
                        null,
                        null,
                        pattern.getDiscountSum(),
                        pattern.getAttributes(),
                        pattern.getAgent()));
            } else {
                items.add(pattern);
                items.add(new CartItemDto(pattern.getProduct(),
                        depositSum,
                        1000, pattern.getPaymentMethod(),
                        null, null, 0, pattern.getAttributes(),
                        pattern.getAgent()));
            }

            // Items after the first are copied unchanged in their original order.
            for (int i = 1; i < operationItems.size(); i++) {
                items.add(operationItems.get(i));
            }
        } else {
            // On cancel all original items are dropped and one line for the whole keeper total is
            // built on a deposit product.
            items.add(new CartItemDto(depositProduct(pattern.getProduct()),
                    keeper.getTotal().getValue(),
                    1000,
                    pattern.getPaymentMethod(),
                    null,
                    null,
                    0,
                    pattern.getAttributes(),
                    pattern.getAgent()));
        }

        return items;
    }

    /**
     * Keeps the pattern's subject type, tax id and tax system, but sets a fixed name and 1000 as
     * the last builder argument.
     */
    private static ProductDto depositProduct(ProductDto pattern) {
        return new ProductBuilder("Внесение аванса", pattern.getSubjectType(), pattern.getTaxId(), 1000)
                .setTaxSystemId(pattern.getTaxSystemId())
                .build();
    }
}
