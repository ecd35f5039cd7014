/*
 * Describes the payment methods on offer, a POS terminal and cash payment, as JSON whose field
 * names come from the SerializedName values. Objects are filled only through constructors and have
 * no getters, so serialization is the only way their values are read here; either part is null
 * when passed as null.
 */
package pro.obvarel.daemon.web.app.selfservice;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * The ProGuard keep annotations keep this class and its members from being removed or renamed when
 * the build shrinks code.
 */
@Keep
@KeepClassMembers
public class PaymentMethods {
    @SerializedName("posTerminal")
    private PosTerminal posTerminal;

    @SerializedName("cashPayment")
    private CashPayment cashPayment;

    public PaymentMethods(PosTerminal posTerminal, CashPayment cashPayment) {
        this.posTerminal = posTerminal;
        this.cashPayment = cashPayment;
    }

    /**
     * Immutable once built; the flags report which features the terminal supports and whether it
     * is operable.
     */
    public static class PosTerminal {
        @SerializedName("type")
        private final String type;
        @SerializedName("modelName")
        private final String modelName;
        @SerializedName("position")
        private final int position;
        @SerializedName("cardSupported")
        private final boolean cardSupported;
        @SerializedName("sbpSupported")
        private final boolean sbpSupported;
        @SerializedName("sberBioSupported")
        private final boolean sberBioSupported;
        @SerializedName("operable")
        private final boolean operable;
        @SerializedName("eventSupported")
        private final boolean eventSupported;

        public PosTerminal(String type, String modelName, int position, boolean cardSupported, boolean sbpSupported,
                           boolean sberBioSupported, boolean operable, boolean eventSupported) {
            this.type = type;
            this.modelName = modelName;
            this.position = position;
            this.cardSupported = cardSupported;
            this.sbpSupported = sbpSupported;
            this.sberBioSupported = sberBioSupported;
            this.operable = operable;
            this.eventSupported = eventSupported;
        }
    }

    /**
     * Two flags: whether notes are supported and whether note acceptance is operable.
     */
    public static class CashPayment {
        @SerializedName("noteSupported")
        private final boolean noteSupported;
        @SerializedName("noteOperable")
        private final boolean noteOperable;

        public CashPayment(boolean noteSupported, boolean noteOperable) {
            this.noteSupported = noteSupported;
            this.noteOperable = noteOperable;
        }
    }
}
