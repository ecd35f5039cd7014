/*
 * Empty marker type; TieredLimits.LimitsBuilder.build returns its TieredLimits through it.
 */
package ru.ralriro.currency;

interface Limits {

}
