/*
 * Searches for a payout with a genetic algorithm over binary strings. Each organism joins one
 * fixed-width binary field per denomination, in the map's iteration order, holding how many notes
 * of it to pay. calculateImpl builds a random population, then for 200 generations runs crossover,
 * mutation, duel selection and best-tracking over shared instance fields. Finally it decodes the
 * best organism. The random generators are unseeded, so repeated calls can differ.
 */
package ru.torteza.payout.alg;

import java.util.Map;
import java.util.Random;

import ru.ralriro.currency.Denomination;
import ru.torteza.hardware.currency.set.DenominationSet;

public class GeneticBag extends BasePayoutCalculator {


    /**
     * Field width per denomination is the binary length of sum / nominal: sum 500 and nominal 100
     * give 5 = 101, so three bits.
     */
    private int[] size;
    private int[] nominal;
    private int[] count;
    private int sizePopulation;
    /**
     * The first sizePopulation slots hold survivors and the next 2 * countReproduction slots hold
     * each round's children, 110 slots in all.
     */
    private String[] population;
    private int countGeneration;
    private int countReproduction;
    /**
     * pm is the chance to try a mutation, pvm the chance that a mutant at least as fit replaces
     * its source, and pv the chance that the weaker organism of a duel dies.
     */
    private double pm;
    private double pvm;
    private double pv;
    private String best;
    private int requestSum;
    private Restriction restriction;

    public DenominationSet calculateImpl(Map<Denomination, Integer> presence, Restriction restriction, int sum, int mode) {
        this.restriction = restriction;
        requestSum = sum;
        generation(presence);
        for (int i = 0; i < countGeneration; i++) {
            reproduction();
            mutation();
            naturalSelection();
            selectBest();
        }
        return getResult(presence);
    }

    //Создает начальное поколение
    private void generation(Map<Denomination, Integer> presence) {
        pm = 0.02;
        pvm = 0.99;
        pv = 0.98;
        size = new int[presence.size()];
        nominal = new int[presence.size()];
        count = new int[presence.size()];
        sizePopulation = 70;
        countGeneration = 200;
        countReproduction = 20;
        population = new String[sizePopulation + 2 * countReproduction];
        int k = 0;

        for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
            nominal[k] = (int) entry.getKey().getNominal().getValue();
            size[k] = Integer.toBinaryString(requestSum / (int) entry.getKey().getNominal().getValue()).length();
            count[k] = entry.getValue();
            k++;
        }
        Random generator = new Random();
        for (int i = 0; i < sizePopulation; i++) {
            String temp;
            StringBuilder organism = new StringBuilder();
            for (int j = 0; j < count.length; j++) {
                StringBuilder t = new StringBuilder();
                // Draws a value from 0 to size[j] inclusive and left-pads it to the field width,
                // e.g. width 3 and draw 2 give 010.
                temp = t.append(Integer.toBinaryString(generator.nextInt(size[j] + 1))).toString();
                while (temp.length() < size[j]) {
                    temp = "0" + temp;
                }
                organism.append(temp);
            }
            population[i] = organism.toString();
        }

        best = population[generator.nextInt(sizePopulation)];
    }


    //Скрещивает случайные особи
    private void reproduction() {
        // Each round swaps both parents to the end of the parent range and shrinks it by two, so
        // rounds pick from 70, 68 and on down to 32 entries. The 40 children fill the slots after
        // the survivors.
        int countParents = sizePopulation;
        for (int i = 0; i < countReproduction; i++)
        {
            Random generator=new Random();
            int father = generator.nextInt(countParents);
            int mother = generator.nextInt(countParents);
            int pointGen = generator.nextInt(population[father].length());
            String child = population[father].substring(0, pointGen);
            child=child+ population[mother].substring(pointGen, population[mother].length());
            population[sizePopulation+i*2]=child;
            child = population[mother].substring(0, pointGen) + population[father].substring(pointGen, population[father].length());
            population[sizePopulation+i*2+1]=child;
            String swap = population[father];
            population[father] = population[countParents - 1];
            population[countParents - 1] = swap;
            swap = population[mother];
            population[mother] = population[countParents - 2];
            population[countParents - 2] = swap;
            countParents=countParents-2;
        }
    }

    //Мутация с вероятностью pm (инверсия)
    private void  mutation() {
        Random generator = new Random();
        for (int i = 0; i < sizePopulation + 2 * countReproduction; i++) {
            // nextInt(100) / 100.0 ranges from 0.00 to 0.99, so this fires on draws 0 and 1, a 2
            // percent chance.
            if (generator.nextInt(100) / 100.0 < pm) {
                String mutant = invers(population[i]);
                if (fitness(mutant) < fitness(population[i])) {
                    // A worse mutant is kept only on a draw of 99, a 1 percent chance.
                    if (generator.nextInt(100) / 100.0 >= pvm) {
                        population[i] = mutant;
                    }
                } else if (generator.nextInt(100) / 100.0 < pvm) {
                    population[i] = mutant;
                }
            }
        }
    }

    //Инверсия в бинарной строке
    private String invers(String victim) {
        return victim.replace('1', 'x').replace('0', '1').replace('x', '0');
    }
    //Функция выживаемости
    private double fitness(String victim) {
        if (victim == null) {
            // Slots emptied by selection share this lowest score with every invalid payout.
            return -10000000;
        }
        double sum = 0;
        int curr = 0;
        int outSum = 0;
        int[] newCount = new int[count.length];
        int totalCount = 0;
        for (int i = 0; i < count.length; i++) {
            // Each field is decoded, added to the amount paid and turned into the notes left;
            // paying more notes than are stocked is invalid.
            newCount[i] = getIntFromBinStr(victim.substring(curr, (curr + size[i])));
            outSum += nominal[i] * newCount[i];
            newCount[i] = count[i] - newCount[i];
            totalCount += count[i] - newCount[i];
            if (newCount[i] < 0) {
                return -10000000;
            }
            curr += size[i];
            sum += count[i];
        }
        // outSum becomes the shortfall, and paying more than the request is invalid.
        outSum = (requestSum - outSum);
        if (outSum < 0) {
            return -10000000;
        }
        double ratingSum;
        // An exact payout scores 1000000; a shortfall of 50 scores 100000 / 50 = 2000.
        if (outSum == 0) {
            ratingSum = 1000000;
        } else {
            ratingSum = 100000.0 / outSum;
        }
        sum = sum / newCount.length;

        double rating = 0;
        for (int i = 0; i < newCount.length; i++) {
            // A denomination paid out in full leaves no notes to divide by, and the NaN it would give
            // could never win a comparison.
            if (newCount[i] == 0) {
                continue;
            }
            double sq = sum / (double) newCount[i];
            rating = rating * sq * sq * sq;
        }
        rating = 1 - rating;
        // The payout is valid only when the notes paid stay within the restriction's maximum and
        // the average stock does not exceed the requested sum; ratingSum is then added to the
        // scaled rating term.
        return (restriction.getMaxCount() >= totalCount && !(sum > requestSum)) ? ((1 - Math.abs(1 - rating)) * 1000000 + ratingSum) : -10000000;
    }

    //Двоичное число в десятичное
    private int getIntFromBinStr(String string) {
        int x = 0;
        for (int i = 0; i < string.length(); i++) {
            x += (string.charAt(i) - '0') * (Math.pow(2, string.length() - 1 - i));
        }
        return x;
    }


    //Отбор особей с вероятностью pv особь с меньшей выживаемостью погибнет
    private void naturalSelection() {
        // Runs 40 duels, each moving two random organisms to the end of the unexamined range and
        // killing one, so 110 organisms drop back to 70, and the 30 never drawn all survive.
        int rival1, rival2, duels = sizePopulation + 2 * countReproduction;
        Random generator = new Random();
        for (int i = 0; i < 2 * countReproduction; i++) {rival1 = generator.nextInt(duels);
            duels--;
        String swap = population[rival1];
        population[rival1] = population[duels];
        population[duels] = swap;
            rival2 = generator.nextInt(duels);
            duels--;
            swap = population[rival2];
            population[rival2] = population[duels];
            population[duels] = swap;

            // After the two swaps the first rival sits at duels + 1 and the second at duels; the
            // less fit one dies with probability pv.
            if (fitness(population[duels]) < fitness(population[duels + 1])) {
                if (generator.nextInt(100) / 100.0 < pv) {
                    population[duels] = null;
                } else {
                    population[duels + 1] = null;
                }
            } else if (generator.nextInt(100) / 100.0 < pv) {
                population[duels + 1] = null;
            } else {
                population[duels] = null;
            }
        }
        cleanNullOrganism();
    }

    //Убираем "умерших"
    private void cleanNullOrganism() {
        // Packs survivors to the front in order; the stale slots from sizePopulation onward are
        // all overwritten by the 40 children of the next reproduction.
        int k = 0;
        for (int i = 0; i < sizePopulation + 2 * countReproduction; i++) {
            if (population[i] != null) {
                population[k] = population[i];
                k++;
            }
        }
    }
//Выбор лучшей особи
    private void selectBest() {
        double temp;
        double max = fitness(best);
        // Only survivors are scanned, and best changes only on strictly higher fitness, so ties
        // keep the earlier best.
        for (int i = 0; i < sizePopulation; i++) {
            temp = fitness(population[i]);
            if (max < temp) {
                max = temp;
                best = population[i];
            }
        }
    }

    //Формирует ответ на запрос
    private DenominationSet getResult(Map<Denomination, Integer> presence) {
        DenominationSet out = new DenominationSet();
        int countNom;
        int curr = 0;
        // Fields are read in the order generation laid them out, and a field that decodes to 0
        // adds nothing.
        for (int i = 0; i < nominal.length; i++) {
            countNom = getIntFromBinStr(best.substring(curr, (curr + size[i])));
            curr += size[i];
            int k = 0;
            for (Map.Entry<Denomination, Integer> entry : presence.entrySet()) {
                // The count is added only to the map entry at this field's position.
                if(k==i&&entry.getKey().getNominal().getValue()==nominal[i]&&countNom!=0) {
                    out.add(entry.getKey(),countNom);
                }
                k++;
            }
        }
        return out;
    }
}
