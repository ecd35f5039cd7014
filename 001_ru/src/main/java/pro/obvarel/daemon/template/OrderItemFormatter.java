/*
 * Formats one cart line for receipt templates as a name plus a "quantity x price = total" figure,
 * in a padded single-line form, a two-line form, or an HTML pair of divs. The text forms also
 * append supplier details when the item has an agent.
 */
package pro.obvarel.daemon.template;

import pro.obvarel.model2.sale.AgentDto;
import pro.obvarel.model2.sale.cart.CartItemDto;

import proguard.annotation.Keep;

@Keep
public final class OrderItemFormatter {

    /**
     * Quantity is stored in thousandths and price in hundredths, so count 2000 and price 1250 give
     * "2.00 x 12.50 = 25.00" (decimal separator from the default locale). The name gets the width
     * left after the figure and two spaces.
     */
    public String formatBase(CartItemDto cartItemDto, int width) {
        String data = String.format("%.2f x %.2f = %.2f",
                (cartItemDto.getCount() * 1d) / 1000,
                (cartItemDto.getPrice() * 1d) / 100,
                (((cartItemDto.getCount() * 1d) / 1000) * cartItemDto.getPrice()) / 100);

        String name = getName(cartItemDto, width - data.length() - 2);

        // The name is then padded to 18 characters, whatever the width.
        return String.format("%-18s", name)+"  "+data+addAgentData(cartItemDto);
    }

    public String format2x(CartItemDto cartItemDto, int width) {
        String data = String.format("%.2f x %.2f = %.2f",
                (cartItemDto.getCount() * 1d) / 1000,
                (cartItemDto.getPrice() * 1d) / 100,
                (((cartItemDto.getCount() * 1d) / 1000) * cartItemDto.getPrice()) / 100);

        String name = getName(cartItemDto, width);

        // The "↔" before the figure lets TemplateEngine.alignSpacer push it to the right edge of
        // the page.
        return name + "\n" + " ↔" + data+addAgentData(cartItemDto);
    }

    public String format2xHtml(CartItemDto cartItemDto, int width) {
        String data = String.format("%.2f x %.2f = %.2f",
                (cartItemDto.getCount() * 1d) / 1000,
                (cartItemDto.getPrice() * 1d) / 100,
                (((cartItemDto.getCount() * 1d) / 1000) * cartItemDto.getPrice()) / 100);

        String name = getName(cartItemDto, width);

        // This HTML form leaves out the agent details.
        return "<div align=left >" + name + "</div>"
                + "<div align=right >" + data + "</div>";
    }

    private String getName(CartItemDto cartItemDto, int width) {
        String name = cartItemDto.getName();

        // Names longer than the width are cut to width minus two characters plus "..", so with
        // width 10 a 12-character name becomes 8 characters followed by "..".
        return (name.length() > width ? name.substring(0, width - 2) + ".." : name);
    }

    private String addAgentData(CartItemDto cartItemDto){
        AgentDto agentDto=cartItemDto.getAgent();

        if(agentDto==null){
            return "";
        }

        // Starts with a newline, then adds a labelled line for each non-empty supplier name, tax
        // number and phone list.
        return '\n' +
                ((agentDto.getName()!=null && !agentDto.getName().isEmpty()) ? "Поставщик: "+agentDto.getName()+'\n' : "")+
                (agentDto.getTaxNumber()!=null && !agentDto.getTaxNumber().isEmpty() ? "ИНН: "+agentDto.getTaxNumber()+'\n' : "")+
                (agentDto.getPhones() !=null && !agentDto.getPhones().isEmpty() ? "Телефоны: "+agentDto.getPhones()+'\n' : "");
    }
}
