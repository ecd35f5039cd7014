/*
 * Callback that BoxUtils.visitAll calls once per box of a group.
 */
package ru.torteza.storage.cash;

public interface BoxVisitor {

    void visit(Box box);
}
