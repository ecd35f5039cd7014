/*
 * Receipt options filled from JSON by field name, since the class has only getters: print flag,
 * template name and customer contact. buildFiscalOperation uses getRecipient only when print is
 * false.
 */
package pro.obvarel.daemon.module.payment;

import com.google.gson.annotations.SerializedName;

public class Receipt {
    /**
     * Печатаем чек?
     */
    @SerializedName("print")
    private boolean print;

    /**
     * Название шаблона для чека
     */
    @SerializedName("template")
    private String template;

    /**
     * Номер телефона или e-mail клиента
     */
    @SerializedName("phoneOrEmail")
    private String phoneOrEmail;

    public boolean isPrint() {
        return print;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * A whitespace-only contact counts as missing, so "  " falls back to the fixed address just as
     * null does.
     */
    public boolean hasPhoneOrEmail() {
        return phoneOrEmail != null && !phoneOrEmail.isBlank();
    }

    public String getRecipient() {
        return hasPhoneOrEmail() ? phoneOrEmail : "receipt@store.example";
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "print=" + print +
                ", template='" + template + '\'' +
                ", phoneOrEmail='" + phoneOrEmail + '\'' +
                '}';
    }
}
