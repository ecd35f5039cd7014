/*
 * Immutable holder for a queue ticket: id, number, barcode, seat, a find instruction and a print
 * message. All six are set once by the constructor and exposed through getters. The class is
 * marked deprecated, and its toString labels it "Ticket".
 */
package pro.obvarel.daemon.web.core.print;

import proguard.annotation.Keep;

@Deprecated
@Keep
public class QueueTicket {
    private final long id;
    private final String number;
    private final String barcode;
    private final String seat;
    private final String findInstruction;
    private final String printMessage;

    /**
     * Arguments are stored as given and none is checked, so null strings come back from the
     * getters and print as "null" in toString.
     */
    public QueueTicket(long id, String number, String barcode, String seat, String findInstruction, String printMessage) {
        this.id = id;
        this.number = number;
        this.barcode = barcode;
        this.seat = seat;
        this.findInstruction = findInstruction;
        this.printMessage = printMessage;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSeat() {
        return seat;
    }

    public String getFindInstruction() {
        return findInstruction;
    }

    public String getPrintMessage() {
        return printMessage;
    }

    @Override
    public String toString() {
        return "Ticket{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", barcode='" + barcode + '\'' +
                ", seat='" + seat + '\'' +
                ", findInstruction='" + findInstruction + '\'' +
                ", printMessage='" + printMessage + '\'' +
                '}';
    }
}
