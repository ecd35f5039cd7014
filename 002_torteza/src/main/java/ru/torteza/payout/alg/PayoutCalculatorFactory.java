/*
 * Returns a new calculator for an algorithm name. Names are compared with equals against the
 * constants, so null, unknown names and ALG_DEFAULT all get the greedy calculator. A fresh
 * instance on each call matters because the dynamic, genetic and simplex calculators keep
 * per-request state in fields.
 */
package ru.torteza.payout.alg;

public final class PayoutCalculatorFactory {
    private PayoutCalculatorFactory() {

    }
    public static final String ALG_DEFAULT = "default";
    public static final String ALG_GREEDY = "greedy";
    public static final String ALG_GENETIC = "genetic";
    public static final String ALG_SIMPLEX = "simplex";
    public static final String ALG_DYNAMIC = "dynamic";


    public static BasePayoutCalculator create(String algorithm) {
        if(ALG_GREEDY.equals(algorithm)){
            return new GreedyAlgorithmCalculator();
        }else if(ALG_DYNAMIC.equals(algorithm)){
            return new DynamicBag();
        }else if(ALG_GENETIC.equals(algorithm)){
            return new GeneticBag();
        }else if(ALG_SIMPLEX.equals(algorithm)) {
            return new SimplexMethod();
        }
        return new GreedyAlgorithmCalculator();
    }
}
