package ru.torteza.hdw.dev.barcode;

import ru.torteza.hdw.dev.idr.Identifier;
import ru.torteza.hdw.dev.idr.IdentifierNotifier;

/**
 * Passes non-empty barcodes to IdentifierNotifier as Barcode identifiers and ignores null or empty
 * values.
 */
class IdentifierBarcodeListener implements BarcodeListener {
    @Override
    public void onBarcode(final String value) {

        if (value == null || value.isEmpty()) {
            return;
        }

        IdentifierNotifier.notifyIdentifier(new Identifier(Identifier.Type.Barcode, value));
    }
}
