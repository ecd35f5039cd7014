/*
 * Checks the payout calculators that PayoutCalculatorFactory returns for each algorithm name. Each
 * calculator takes a stock giving the number of notes per denomination, an optional Restriction on
 * the number of notes and a sum, and returns the notes to pay as a DenominationSet. The tests
 * cover the fallback to greedy, each algorithm on a stock chosen to tell it apart from the others,
 * and the argument checks.
 */
package ru.torteza.payout.alg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.torteza.hardware.currency.set.DenominationSet;

/**
 * Payout calculators as PayoutCalculatorFactory hands them out.
 */
class PayoutCalculatorTest {

    /**
     * Each note has its own id and a value one hundred times its name, so R500 is 50000 and every
     * sum below uses that scale.
     */
    private static final Denomination R100 = note(100, 10000);
    private static final Denomination R200 = note(101, 20000);
    private static final Denomination R500 = note(102, 50000);

    private static Denomination note(int id, long value) {
        return new Denomination(id, Denomination.TYPE_NOTE, new Sum(value, "RUB"));
    }

    /**
     * Builds a stock from alternating denomination and count arguments. An odd number of arguments
     * throws ArrayIndexOutOfBoundsException, and a value of the wrong type throws
     * ClassCastException.
     */
    private static Map<Denomination, Integer> stock(Object... pairs) {
        Map<Denomination, Integer> result = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            result.put((Denomination) pairs[i], (Integer) pairs[i + 1]);
        }
        return result;
    }

    @Test
    void factoryFallsBackToGreedy() {
        // A null name and an unknown name both give the greedy calculator.
        assertInstanceOf(GreedyAlgorithmCalculator.class, PayoutCalculatorFactory.create(null));
        assertInstanceOf(GreedyAlgorithmCalculator.class, PayoutCalculatorFactory.create("unknown"));
        assertInstanceOf(DynamicBag.class, PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_DYNAMIC));
        assertInstanceOf(SimplexMethod.class, PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_SIMPLEX));
    }

    @Test
    void greedyTakesLargestFirstWithinStockAndRestriction() {
        PayoutCalculator greedy = PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_GREEDY);

        // Greedy trace for 80000: one R500 leaves 30000, and three R100 make that up.
        DenominationSet paid = greedy.calculate(stock(R100, 5, R500, 1), null, 80000);
        assertEquals(1, paid.getCount(R500));
        assertEquals(3, paid.getCount(R100));

        // at most two notes: the payout falls short of the sum
        paid = greedy.calculate(stock(R100, 5, R500, 1), new Restriction(2), 80000);
        // Trace: R500 first, then one R100, and the two-note limit stops the payout at 60000.
        assertEquals(new Sum(60000, "RUB"), paid.getTotal("RUB"));

        // a sum the stock cannot make up is paid as far as it goes
        paid = greedy.calculate(stock(R200, 3, R500, 1), null, 60000);
        // Greedy takes the R500 first, which leaves 10000 that no R200 fits into, so it stops at
        // 50000 although three R200 would make 60000 exactly.
        assertEquals(new Sum(50000, "RUB"), paid.getTotal("RUB"));
    }

    @Test
    void dynamicFindsExactSumWhereGreedyFails() {
        // On the same stock as the last greedy case, dynamic reaches 60000 exactly with three
        // R200.
        DenominationSet paid = PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_DYNAMIC)
                .calculate(stock(R200, 3, R500, 1), null, 60000);

        assertEquals(3, paid.getCount(R200));
        assertEquals(0, paid.getCount(R500));
        // nominals above the sum are left out
        assertTrue(PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_DYNAMIC)
                .calculate(stock(R500, 2), null, 20000).isEmpty());
    }

    @Test
    void simplexPaysNoNominalThatIsOutOfStock() {
        // R500 has a count of 0, and five R100 give only 50000 toward 120000, so the result is the
        // whole R100 stock and no R500.
        DenominationSet paid = PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_SIMPLEX)
                .calculate(stock(R100, 5, R500, 0), null, 120000);

        assertEquals(0, paid.getCount(R500));
        assertEquals(5, paid.getCount(R100));
    }

    @Test
    void geneticPaysOutEveryNoteInStockWhenTheSumNeedsThem() {
        // the initial best organism is random, so a single run could pass by chance
        for (int run = 0; run < 5; run++) {
            // One R100 and one R200 total exactly 30000, so the only full payout uses both notes,
            // and the limit of 10 notes never binds.
            DenominationSet paid = PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_GENETIC)
                    .calculate(stock(R100, 1, R200, 1), new Restriction(10), 30000);

            assertEquals(1, paid.getCount(R100));
            assertEquals(1, paid.getCount(R200));
        }
    }

    @Test
    void argumentsAreChecked() {
        PayoutCalculator calculator = PayoutCalculatorFactory.create(PayoutCalculatorFactory.ALG_DEFAULT);

        // A zero sum throws IllegalArgumentException and a null stock NullPointerException. An
        // empty stock gives an empty set, and a Restriction of zero notes is refused when it is
        // built.
        assertThrows(IllegalArgumentException.class, () -> calculator.calculate(stock(R100, 1), null, 0));
        assertThrows(NullPointerException.class, () -> calculator.calculate(null, null, 100));
        assertTrue(calculator.calculate(stock(), null, 100).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> new Restriction(0));
    }
}
