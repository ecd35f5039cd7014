/*
 * Profile entry carrying only the inherited payout flag and level, adding no fields or checks.
 */
package ru.ralriro.currency;

class SimpleProfile extends AbstractProfile {

    public SimpleProfile(boolean useInPayoutList, int recyclingLevel) {
        super(useInPayoutList, recyclingLevel);
    }

}
