/*
 * Checked exception with no message or cause of its own.
 */
package pro.obvarel.storage;

public class SenderException extends Exception {
}
