/*
 * Wraps a list of external payment operations. It gives a grand total and per-type subtotals in a
 * Totals object, which buckets each operation's sum by its paymentType. validate() checks only
 * that the list reference is present, not the operations inside it.
 */
package pro.obvarel.model2.sale.payment.ext;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Arrays;
import java.util.List;

import pro.obvarel.util2.Preconditions;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

import proguard.annotation.Keep;

@Schema(description = "Оболочка для списка операций")
@Keep
public class ExtPaymentOperationsDto implements Validatable {
    @Schema(description = "Список операций платежных средств", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("operations")
    private final List<ExtPaymentOperationDto> operations;

    public ExtPaymentOperationsDto(List<ExtPaymentOperationDto> operations) {
        Preconditions.requireNotNull(operations, "operations");
        this.operations = operations;
    }

    @Schema(hidden = true)
    public long getTotalSum() {
        // The loop adds every sum into a long. Two operations of 100 and 250 give 350, and an
        // empty list gives 0. Long addition wraps on overflow without any error.
        long total = 0L;
        for (ExtPaymentOperationDto operation : operations) {
            total += operation.getSum();
        }
        return total;
    }

    @Schema(hidden = true)
    public Totals getTotals() {
        // The length is 5 - 0 + 1 = 6, one slot for each type code from 0 to 5.
        long[] sums = new long[ExtPaymentOperationDto.TYPE_5 - ExtPaymentOperationDto.TYPE_PREPAYMENT + 1];
        for (ExtPaymentOperationDto operation : operations) {
            // The type code is used directly as an index. Operations of type 0 for 100, type 2 for
            // 300 and type 2 for 50 yield [100, 0, 350, 0, 0, 0]. A type outside 0 to 5 would
            // throw ArrayIndexOutOfBoundsException.
            sums[operation.getPaymentType()] += operation.getSum();
        }

        return new Totals(sums);
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // The individual operations are not validated here.
        Preconditions.validateNotNull(operations, "operations");
    }

    public List<ExtPaymentOperationDto> getOperations() {
        return operations;
    }

    @Override
    public String toString() {
        return "ExtPaymentOperationsDto(" +
                "operations=" + getOperations() +
                ')';
    }

    /**
     * Per-type subtotals stored in an array indexed by payment type code. Each getter reads one
     * fixed slot.
     */
    @Keep
    public static class Totals {
        private final long[] sums;

        public Totals(long[] sums) {
            // A null array, or one not exactly 6 long, is rejected so that every getter's fixed
            // index stays in bounds. The accepted array is kept without a copy.
            if (sums == null || sums.length != ExtPaymentOperationDto.TYPE_5 - ExtPaymentOperationDto.TYPE_PREPAYMENT + 1) {
                throw new IllegalArgumentException("Wrong sums");
            }
            this.sums = sums;
        }

        @Schema(hidden = true)
        public long getPrepaymentSum() {
            // TYPE_PREPAYMENT is 0, so this reads the first slot.
            return sums[ExtPaymentOperationDto.TYPE_PREPAYMENT];
        }

        @Schema(hidden = true)
        public long getType1Sum() {
            return sums[ExtPaymentOperationDto.TYPE_1];
        }

        @Schema(hidden = true)
        public long getType2Sum() {
            return sums[ExtPaymentOperationDto.TYPE_2];
        }

        @Schema(hidden = true)
        public long getType3Sum() {
            return sums[ExtPaymentOperationDto.TYPE_3];
        }

        @Schema(hidden = true)
        public long getType4Sum() {
            return sums[ExtPaymentOperationDto.TYPE_4];
        }

        @Schema(hidden = true)
        public long getType5Sum() {
            return sums[ExtPaymentOperationDto.TYPE_5];
        }

        @Override
        public String toString() {
            return "Totals{" +
                    "sums=" + Arrays.toString(sums) +
                    '}';
        }
    }
}
