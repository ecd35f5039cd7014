/*
 * Picks note counts with a bounded knapsack dynamic program whose note values favour well-stocked
 * denominations. calculateImpl runs init, fillAns, findAnsRec and getResult in that order, and
 * they share results through instance arrays that init reallocates on each request. init keeps
 * only denominations no larger than the sum and divides them by their greatest common divisor to
 * keep the capacity axis short. It also prices each note.
 */
package ru.torteza.payout.alg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

public class DynamicBag extends BasePayoutCalculator{

    /**
     * matrix[i][j] is the best value using the first i denominations at capacity j, measured in
     * units of minNom; row 0 stays zero as the base case.
     */
    private int[][] matrix;
    private int[][] numArr;
    /**
     * Column 0 is the base value of one note; column j is that value less one percent per note
     * recorded at capacity j, e.g. 10000 with 3 notes gives 9700, and capacity j prices its notes
     * with column j - 1.
     */
    private int[][] cost;
    private int[] weight;
    private int[] ans;
    private int[] count;
    private Denomination[] denoms;
    private int rows, cols;
    private int minNom;
    private int mode;

    @Override
    public DenominationSet calculateImpl(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode) {
        this.mode = mode;
        if (init(presence, sum)) {
            fillAns();
            findAnsRec();
            return getResult(presence);
        }
        return new DenominationSet();
    }
    //Основа алгоритма: строит и заполняет матрицу ценности и матрицу количества банкнот
    private void fillAns() {

        for (int i = 1; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                matrix[i][j] = matrix[i - 1][j];
                // k runs from the most notes that both fit and are in stock down to 1; a candidate
                // that ties or beats the current best records its k, so on a tie the smaller count
                // is kept. At j = 0 no k is tried.
                for (int k = Math.min(count[i], j / weight[i]); k > 0; k--) {
                    matrix[i][j] = Math.max(matrix[i][j], matrix[i - 1][j - k * weight[i]] + cost[i][j - 1] * k);
                    if (matrix[i][j] <= matrix[i - 1][j - k * weight[i]] + cost[i][j - 1] * k) {
                        numArr[i][j] = k;
                    }
                }
                if (j != 0) {
                    cost[i][j] = (int) (cost[i][0] * (1 - (float) numArr[i][j] / 100));
                }
            }
        }
    }
    //Находит оптимальный вектор ответов в зависимости количества банкнот каждого номинала
    private void findAnsRec() {

        int optimum = matrix[rows - 1][cols - 1];
        int k = rows - 1;
        // Walks rows from the largest denomination down, taking at each row the first column whose
        // value equals what remains and subtracting that count's value, until nothing remains.
        while (optimum != 0) {
            int j = 0;
            for (; j < matrix[k].length; j++) {
                if (optimum == matrix[k][j]) {
                    ans[k] = numArr[k][j];
                    break;
                }
            }
            optimum = optimum - ans[k] * cost[k][j - 1];
            k--;
        }
    }

    //Инициализация параметров
    private boolean init(Map<Denomination, Integer> presence, int sum) {
        rows = 1;
        int avg = 1;
        minNom = 1;
        int limit = 0;

        List<Map.Entry<Denomination, Integer>> boxList = new ArrayList<Map.Entry<Denomination, Integer>>();

        for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
            if (entry.getKey().getNominal().getValue() <= sum) {
                boxList.add(entry);
                limit += (int) entry.getKey().getNominal().getValue() * entry.getValue();
                if (rows == 1) {
                    minNom = (int) entry.getKey().getNominal().getValue();
                } else {
                    // Example: nominals 50 and 100 give minNom 50, so a sum of 300 yields cols = 7
                    // and weights 1 and 2.
                    minNom = gcd(minNom, (int) entry.getKey().getNominal().getValue());
                }
                rows++;
                avg += entry.getValue();
            }
        }
        if (rows == 1)
            return false;
        avg = avg / (rows - 1);
        Collections.sort(boxList, new ComparatorImpl());
        cols = sum / minNom + 1;
        matrix = new int[rows][cols];
        numArr = new int[rows][cols];
        ans = new int[rows];
        cost = new int[rows][cols];
        count = new int[rows];
        weight = new int[rows];
        denoms = new Denomination[rows];

        int temp = 1;

        for (Map.Entry<Denomination, Integer> entry : boxList) {
            count[temp] = entry.getValue();
            denoms[temp] = entry.getKey();
            weight[temp] = (int) entry.getKey().getNominal().getValue() / minNom;
            // A note is worth its nominal times 100, shifted by 40 percent of its relative
            // distance from average stock: nominal 100, stock 20 and avg 15 give 10000 * (1 + 0.4
            // * 5 / 15), about 11333.
            cost[temp][0] = (int) (entry.getKey().getNominal().getValue() * 100 * (1 + ((float) count[temp] - avg) * 0.4 / avg));
            // In MODE_SMALL every row except the largest, and except the smallest when more than
            // two are kept, is multiplied by 1.3 - 0.25 / temp, e.g. 1.175 for row 2; the compound
            // assignment truncates back to int.
            if ((mode == PayoutCalculator.MODE_SMALL) && (temp < boxList.size()) && !((temp == 1) && (boxList.size() > 2))) {
                cost[temp][0] *= 1.3 - 0.25 / (double) temp;
            }
            // In MODE_LARGE rows above the middle gain 30 percent: with five kept denominations (5
            // + 1) / 2 = 3, so rows 4 and 5.
            if ((mode == PayoutCalculator.MODE_LARGE) && (temp > ((boxList.size() + 1) / 2))) {
                cost[temp][0] *= 1.3;
            }
            temp++;
        }

        return true;
    }

    //Формирует ответ на запрос
    private DenominationSet getResult(Map<Denomination, Integer> presence) {
        // Denominations that init dropped, or that were given zero notes, do not appear in the
        // result.
        DenominationSet result = new DenominationSet();
        for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
            for (int i = 1; i < rows; i++) {
                // Rows are matched back to map entries by the denomination recorded for each row.
                if (entry.getKey().equals(denoms[i]) && ans[i] != 0) {
                    result.add(entry.getKey(), ans[i]);
                    break;
                }
            }
        }
        return result;
    }
    //Возвращает наибольший общий делитель 2-х чисел
    private int gcd(int a, int b) {
        while (b != 0) {
            int t = b;
            b = a % b;
            a = t;
        }
        return a;
    }

    //Компаратор, сортирует номиналы по возрастанию
    private static class ComparatorImpl implements Comparator<Map.Entry<Denomination, Integer>> {
        @Override
        public int compare(Map.Entry<Denomination, Integer> o1, Map.Entry<Denomination, Integer> o2) {
            return (int) o1.getKey().getNominal().getValue() - (int) o2.getKey().getNominal().getValue();
        }
    }
}
