/*
 * Groups the enums used by this package, each constant carrying a fixed value. Document type, text
 * alignment and barcode type carry byte codes, and printer states carry an error flag.
 */
package ru.torteza.hdw.proto.terminalfa;

public final class TerminalFa {
    
    public static enum DocType{
        /**
         * Document codes run from 1 to 4, while Alignment and BarcodeType codes start at 0.
         */
        SALE((byte) 1),
        PURCHASE((byte) 2),
        SALE_RETURN((byte) 3),
        PURCHASE_RETURN((byte) 4);
        private final byte value;

        private DocType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
    
    public static enum Alignment{
        LEFT((byte) 0),
        CENTER((byte) 1),
        RIGHT((byte) 2);
        private final byte value;

        private Alignment(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
    
    public static enum BarcodeType{
        EAN13((byte) 0),
        CODE128((byte) 1);
        private final byte value;

        private BarcodeType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public static enum PrinterStatus{
        /**
         * Ok is the only PrinterStatus whose isError is false. Every other constant reports an
         * error.
         */
        Ok(false),
        NotConnected(true),
        NoPaper(true),
        Jamm(true),
        CoverOpen(true),
        CutterError(true),
        HardwareError(true);
        
        private final boolean error;

        private PrinterStatus(boolean error) {
            this.error = error;
        }

        public boolean isError() {
            return error;
        }
    }
}
