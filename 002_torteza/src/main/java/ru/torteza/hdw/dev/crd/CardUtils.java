/*
 * Checks a card number given as ASCII digit bytes, using the Luhn checksum.
 */
package ru.torteza.hdw.dev.crd;

public class CardUtils {

    private CardUtils() {
    }

    /**
     * Luhn algorithm
     *
     * @param pan bytes array
     * @return true if valid, false otherwise.
     */
    public static boolean lunhPanValidator(byte[] pan) {
        int sum = 0;
        int degit = 0;
        // Walks from the rightmost digit. Any byte outside '0' to '9' makes the result false at
        // once.
        for (int i = 0; i < pan.length; i++) {
            degit = pan[pan.length - 1 - i] - 0x30;
            if (degit < 0 || degit > 9) {
                return false;
            }
            // Every second digit from the right is doubled, and 9 is subtracted if the result
            // exceeds 9. For "18": 8 plus 2 gives 10, which is valid.
            if ((i + 1) % 2 == 0) {
                degit *= 2;
                if (degit > 9) {
                    degit = degit - 9;
                }
            }
            sum += degit;
        }

        return (sum % 10) == 0;
    }
}
