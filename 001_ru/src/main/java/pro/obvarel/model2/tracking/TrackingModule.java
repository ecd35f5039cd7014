/*
 * Lists the modules that can report tracking events, each with an explicit numeric id grouped by
 * range: network 1, GUI 10 to 18, devices from 100.
 */
package pro.obvarel.model2.tracking;

public enum TrackingModule {

    Network(1),
    Gui(10),
    GuiMainMenu(11),
    GuiBusinessModule(12),
    GuiLoyalty(13),
    GuiPayment(14),
    GuiExtPayment(15),
    GuiLock(16),
    GuiFinal(17),
    GuiService(18),
    DevPosPrinter(100),
    DevIppPrinter(101),
    DevKkmPrinter(102),
    DevPosTerminal(151);

    private final int id;

    TrackingModule(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
