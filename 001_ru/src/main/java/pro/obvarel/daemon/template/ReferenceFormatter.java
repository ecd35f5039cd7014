/*
 * Velocity insertion handler that turns values into display text as they are written out: dates in
 * the default locale's short date and medium time style, and Denomination and Sum values through
 * CurrencyFormatter.
 */
package pro.obvarel.daemon.template;

import java.text.DateFormat;
import java.util.Date;

import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.apache.velocity.context.Context;

import ru.ralriro.currency.Denomination;
import ru.ralriro.currency.Sum;
import ru.ralriro.currency.CurrencyFormatter;

class ReferenceFormatter implements ReferenceInsertionEventHandler {

    @Override
    public Object referenceInsert(Context context, String reference, Object value) {
        // Null is passed back unchanged, and any other type falls through for Velocity to render
        // as usual.
        if (value == null) {
            return null;
        } else if (value instanceof Date) {
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(value);
        } else if (value instanceof Denomination) {
            return CurrencyFormatter.formatDenomination((Denomination) value);
        } else if (value instanceof Sum) {
            return CurrencyFormatter.format((Sum) value);
        }
        return value;
    }
}
