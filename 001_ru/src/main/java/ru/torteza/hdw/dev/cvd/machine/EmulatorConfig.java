/*
 * Settings for an emulated dispenser, read from a dispenser entry's YAML: a card count and a list
 * of test cases, each with a barcode, the dispense states it includes and a pause in seconds. The
 * code here only stores them; DispenserMachineFactory passes the object into
 * DispenserConfiguration.
 */
package ru.torteza.hdw.dev.cvd.machine;

import java.util.Arrays;
import java.util.Set;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.dev.cvd.DispenseOperation;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class EmulatorConfig {
	private int cardCount;
	private TestCase[] testCases;

	@Keep
	@KeepClassMembers
	@KeepGettersSetters
	public static class TestCase {
		private String barcode;
		private Set<DispenseOperation.State> states;
		/**
		 * Defaults to 3 when the YAML omits it.
		 */
		private int pauseSec = 3;

		/**
		 * SnakeYAML builds these beans through a no-argument constructor and the setters.
		 */
		public TestCase() {}

		public String getBarcode() {
			return barcode;
		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public Set<DispenseOperation.State> getStates() {
			return states;
		}

		public void setStates(Set<DispenseOperation.State> states) {
			this.states = states;
		}

		/**
		 * False when no states are set, so a case without states matches no state.
		 */
		public boolean contains(DispenseOperation.State state) {
			return states != null && states.contains(state);
		}

		public int getPauseSec() {
			return pauseSec;
		}

		public void setPauseSec(int pauseSec) {
			this.pauseSec = pauseSec;
		}

		@Override
		public String toString() {
			return "TestCase{" +
					"barcode='" + barcode + '\'' +
					", states=" + states +
					", pauseSec=" + pauseSec +
					'}';
		}
	}

	public EmulatorConfig() {}

	public int getCardCount() {
		return cardCount;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	public TestCase[] getTestCases() {
		return testCases;
	}

	public void setTestCases(TestCase[] testCases) {
		this.testCases = testCases;
	}

	@Override
	public String toString() {
		return "EmulatorConfig{" +
				"cardCount=" + cardCount +
				", testCases=" + Arrays.toString(testCases) +
				'}';
	}
}
