/*
 * Common base for profile entries: a payout-list flag and an int level, both fixed at
 * construction. NoteProfile's toString reads these protected fields directly.
 */
package ru.ralriro.currency;

abstract class AbstractProfile {

    /**
     * (RU) Можно использовать в выплатах
     */
    protected final boolean useInPayoutList;
    /**
     * (RU) Уровень рецикла
     */
    protected final int recyclingLevel;

    public AbstractProfile(boolean useInPayoutList, int recyclingLevel) {
        this.useInPayoutList = useInPayoutList;
        this.recyclingLevel = recyclingLevel;
    }

    public int getRecyclingLevel() {
        return recyclingLevel;
    }

}
