/*
 * Stand-in for the passport reader SDK (Pr22.Processing.FieldId). No reader device is available here: opening one
 * fails with PrIns.Exceptions.General, and whatever needs the device or its engine fails the same way.
 */
package Pr22.Processing;

public enum FieldId {
    All, IssueCountry
}
