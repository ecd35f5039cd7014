/*
 * Factory25 variant for boards with 12 lines, with type "voung12".
 */
package ru.torteza.locker2.voung;

public class Factory12 extends Factory25 {

	@Override
	protected int getLineCount() {
		return 12;
	}

}
