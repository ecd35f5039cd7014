/*
 * Helper placed in every template context under the key utils. It gives templates an
 * OrderItemFormatter, an empty string and a default-pattern SimpleDateFormat, through public
 * fields and matching getters.
 */
package pro.obvarel.daemon.template;

import java.text.SimpleDateFormat;

import proguard.annotation.Keep;

@Keep
public class Utils {
    public final OrderItemFormatter oif;
    public final String string;
    public final SimpleDateFormat sdf;

    public Utils() {
        super();
        this.oif = new OrderItemFormatter();
        this.string = new String();
        this.sdf=new SimpleDateFormat();
    }

    public OrderItemFormatter getOif() {
        return oif;
    }

    public String getString() {
        return string;
    }

    public SimpleDateFormat getSdf() {
        return sdf;
    }

    /**
     * Shows as Utils{} when TemplateEngine logs the environment data.
     */
    @Override
    public String toString() {
        return "Utils{" +
                '}';
    }
}
