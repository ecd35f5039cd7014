/*
 * Finds note counts by solving a linear program with a simplex tableau: maximise the amount paid,
 * keeping it within the sum and each count within its stock. Row 1 is the sum constraint, rows 2
 * to count + 1 are stock limits and the last row is the objective. Column count + 1 holds
 * right-hand sides, and column 0 and row 0 label variables by nominal. calculateImpl pivots until
 * isOptimal accepts, adds cutting rows through algoritmLittla when values are fractional, and
 * reads labelled rows back as counts.
 */
package ru.torteza.payout.alg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

//Класс для решения задачи о ранце для определенного ограничения и стоимости симплекс методом



public class SimplexMethod extends BasePayoutCalculator {
    private double[][] matrix;//матрица, в первой строке номиналы, последней функция, в столбцах кол-во банкнот
    private int count;//кол-во номиналов
    private int rows;//кол-во строк

    /**
     * Example: nominals 100 and 50, stock 2 and 4, sum 250. The 100 column enters at its stock row
     * (ratio 2 beats 2.5), then the 50 column enters at the sum row (ratio 1 beats 4). This leaves
     * right-hand sides 2 and 1, objective 250, and a payout of two 100s and one 50.
     */
    public DenominationSet calculateImpl(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode) {
        init(presence, sum);
        Boolean optimal = isOptimal();
        while (!optimal) {
            iteration();
            optimal = isOptimal();
            if (optimal == null) {
                // A null from isOptimal means a negative objective column with no positive entry,
                // and the method then returns null.
                return null;
            }
        }
        if (!isInteger()) {
            algoritmLittla(0);
        }
        return getResult(presence);
    }

    //Инициализация таблицы
    private void init(Map<Denomination, Integer> presence, int sum) {
        count = presence.size();
        // The 200 rows leave room for the rows algoritmLittla inserts; column count + 2 is scratch
        // space for ratios.
        matrix = new double[200][count + 4];
        rows = count + 3;
        for (int i = 0; i < count + 1; i++) {
            matrix[0][i] = i;
        }
        int k = 1;
        for (Denomination den : presence.keySet()) {
            matrix[0][k] = matrix[1][k] = den.getNominal().getValue();
            k++;
        }
        matrix[1][k] = sum;
        k = 2;
        for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
            for (int i = 1; i < count + 1; i++) {
                if (Math.abs(matrix[1][i] - entry.getKey().getNominal().getValue()) < 0.00000001) {
                    matrix[k][i] = 1;
                }
            }
            matrix[k][count + 1] = entry.getValue();
            k++;
        }
        // getFunction reads row 1, so this must run after the nominals are written.
        matrix[count + 2] = getFunction();
    }
    //Проверка на оптимальность решения
    private Boolean isOptimal() {
        boolean fg = false;
        // Returns false as soon as a negative objective column has a positive entry, null when
        // negative columns exist but none has one, and TRUE when none is negative.
        for (int i = 1; i < count + 1; i++) {
            if (matrix[rows - 1][i] < 0) {
                fg = true;
                for (int j = 1; j < count + 2; j++) {
                    if (matrix[j][i] > 0) {
                        return false;
                    }
                }
            }
        }
        return fg ? null : Boolean.TRUE;
    }
    //Один шаг алгоритма
    private void iteration() {
        int col = getPermissiveColumn();
        int row = getPermissiveRownum(col);
        methodJordanGauss(row, col);
    }
    //Ищет разрешающий столбец
    private int getPermissiveColumn() {
        double min = 0;
        int col = 0;
        for (int i = 1; i < count + 1; i++) {
            if (matrix[rows - 1][i] < min) {
                min = matrix[rows - 1][i];
                col = i;
            }
        }
        return col;
    }
    //Ищет разрешающую строку
    private int getPermissiveRownum(int col) {
        double min = 0;
        int row = 0;
        for (int i = 1; i < rows - 1; i++) {
            if (matrix[i][col] > 0) {
                // Ratios go into the scratch column count + 2. A non-positive pivot entry stores
                // -1, which the search below skips.
                matrix[i][count + 2] = matrix[i][count + 1] / matrix[i][col];
            } else {
                matrix[i][count + 2] = -1;
            }
        }
        // Row 0 is returned when no row has a non-negative ratio.
        min = Integer.MAX_VALUE;
        for (int i = 1; i < rows - 1; i++) {
            if ((matrix[i][count + 2] >= 0) && (matrix[i][count + 2] < min)) {
                min = matrix[i][count + 2];
                row = i;
            }
        }
        return row;
    }
    //Возврашает строку в которой хранится коэффициэнты целевой функции
    private double[] getFunction() {
        double[] func = new double[count + 3];
        for (int i = 2; i < count + 2; i++) {
            func[i - 1] = -1 * matrix[1][i - 1];
        }
        return func;
    }

//проверяет столбец свободных членов на целочисленность
    private boolean isInteger() {
        for (int i = 1; i < count + 2; i++) {
            // Example: a right-hand side of 2.0000000000001 leaves a fraction that rounds to 0, so
            // it counts as an integer.
            double temp = BigDecimal.valueOf(matrix[i][count + 1] % 1).
                    setScale(12, RoundingMode.HALF_UP).doubleValue();
            if (temp != 0) {
                return false;
            }
        }
        return true;
    }
    //МЕтод жродана гауса
    private void methodJordanGauss(int row, int col) {

        // Swaps the pivot's column and row labels, applies a - b * c / pivot to every other cell,
        // divides the pivot row by the pivot and the pivot column by its negative, and sets the
        // pivot cell to its reciprocal.
        double elem = matrix[0][col];
        matrix[0][col] = matrix[row][0];
        matrix[row][0] = elem;
        elem = matrix[row][col];
        for (int i = 1; i < rows; i++) {
            for (int j = 1; j < count + 2; j++) {

                if (i != row && j != col) {
                    matrix[i][j] = matrix[i][j] - matrix[i][col] * matrix[row][j] / elem;
                }
            }
        }
        for (int i = 1; i < count + 3; i++) {
            matrix[row][i] = matrix[row][i] / elem;
        }
        for (int i = 1; i < rows; i++) {
            matrix[i][col] = matrix[i][col] / (elem * (-1));
        }
        matrix[row][col] = 1 / elem;

        // Rounding to 12 decimals absorbs floating drift, so isInteger and the nominal label
        // matches see exact values.
        for (int i = 1; i < rows; i++) {
            for (int j = 1; j < count + 2; j++) {
                matrix[i][j] = BigDecimal.valueOf(matrix[i][j]).setScale(12, RoundingMode.HALF_UP).doubleValue();
            }
        }
    }

    //Выводит ответ на запрос
    private DenominationSet getResult(Map<Denomination, Integer> presence) {
        DenominationSet out = new DenominationSet();
        for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
            for (int i = 1; i < rows; i++) {
                if (Math.abs(matrix[i][0] - entry.getKey().getNominal().getValue()) < 0.0000001 && matrix[i][count + 1] != 0) {
                    // Rounding to two places before truncating turns 2.9999999 into 3 rather than
                    // 2.
                    out.add(entry.getKey(), (BigDecimal.valueOf(matrix[i][count + 1] / 1.0).setScale(2, RoundingMode.HALF_UP).intValue()));
                }
            }
        }
        return out;
    }

    //Алгоритм Литтла решает задачи линейного целочисленного программирования
    private void algoritmLittla(int row) {
        // For a row passed in, pivots on that row's smallest coefficient in columns 1 to count.
        if (row != 0) {
            double min = matrix[row][1];
            int indexcol = 1;
            for (int i = 2; i < count + 1; i++) {
                if (matrix[row][i] < min) {
                    min = matrix[row][i];
                    indexcol = i;
                }
            }
            methodJordanGauss(row, indexcol);
        }
        double[] addRow = new double[count + 3];
        int i = 0;
        // Finds the first variable-labelled row whose right-hand side is fractional; if there is
        // none, the solution is integral and the method returns.
        while (i < rows) {
            if (BigDecimal.valueOf(matrix[i][count + 1] % 1).setScale(12, RoundingMode.HALF_UP).doubleValue() == 0 || matrix[i][0] == 0) {
                i++;
            } else {
                break;
            }
        }
        if (i == rows) {
            return;
        }
        // edge is the right-hand side truncated toward zero. When it is nonzero, the objective row
        // moves down one and a cut row takes its place, with negated coefficients and right-hand
        // side edge minus the value, e.g. -0.5 for 2.5. Otherwise the row is negated in place.
        int edge = (int) matrix[i][count + 1];
        if (edge != 0) {
            matrix[rows] = matrix[rows - 1];
            matrix[rows - 1] = matrix[rows - 2];
            for (int j = 1; j < count + 1; j++) {

                addRow[j] = -1 * matrix[i][j];
            }
            addRow[count + 1] = edge - matrix[i][count + 1];
            matrix[rows - 1] = addRow;
            rows++;
            algoritmLittla(rows - 2);
        } else {
            for (int j = 1; j < count + 2; j++) {
                matrix[i][j] = (-1) * matrix[i][j];
            }
            algoritmLittla(i);
        }

    }
}
