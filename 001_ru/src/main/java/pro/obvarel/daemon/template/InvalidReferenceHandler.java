/*
 * Velocity event handler that reports unresolved references, failed assignments and failed method
 * calls to TemplateEngine's listeners, tagging each report with the template name given at
 * construction.
 */
package pro.obvarel.daemon.template;

import org.apache.velocity.app.event.InvalidReferenceEventHandler;
import org.apache.velocity.context.Context;
import org.apache.velocity.util.introspection.Info;

class InvalidReferenceHandler implements InvalidReferenceEventHandler {

    private final String templateName;

    public InvalidReferenceHandler(String templateName) {
        this.templateName = templateName;
    }

    @Override
    public Object invalidGetMethod(Context context, String reference,
                                   Object object, String property, Info info) {
        // Quiet references written as $!name are skipped, so only plain references are reported;
        // the message reads like "param=$name line: 3, col: 7", and the position is left out when
        // Velocity passes no Info.
        if (!reference.startsWith("$!")) {
            TemplateEngine.notifyListeners(templateName, "param=" + reference
                    + (info != null ? " line: " + info.getLine() + ", col: " + info
                    .getColumn() : ""));
        }
        // Returning null supplies no substitute value for the missing reference.
        return null;
    }

    @Override
    public boolean invalidSetMethod(Context context, String leftreference,
                                    String rightreference, Info info) {
        TemplateEngine.notifyListeners(templateName, "param=" + leftreference
                + (info != null ? " line: " + info.getLine() + ", col: " + info
                .getColumn() : ""));
        return false;
    }

    @Override
    public Object invalidMethod(Context context, String reference,
                                Object object, String method, Info info) {
        TemplateEngine.notifyListeners(templateName, "param=" + reference
                + (info != null ? " line: " + info.getLine() + ", col: " + info
                .getColumn() : ""));
        return null;
    }
}
