/*
 * Request body for a custom print: Gson maps the JSON keys "template" and "body" onto two fields,
 * and validate rejects the object unless both are present.
 */
package pro.obvarel.daemon.web.core.print;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.model2.data.DataBodyDto;
import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class CustomPrint implements Validatable {

    @SerializedName("template")
    private String template;

    @SerializedName("body")
    private DataBodyDto body;

    public String getTemplate() {
        return template;
    }

    public DataBodyDto getBody() {
        return body;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        // An empty name counts as unset, because the print job appends ".vm" to this name to pick
        // the template file.
        if (template == null || template.isEmpty()) throw new ObjectNotValidException("Template name is not set");
        if (body == null) throw new ObjectNotValidException("Body is not set");
    }

    @Override
    public String toString() {
        return "CustomPrint{" +
                "template='" + template + '\'' +
                ", body=" + body +
                '}';
    }
}
