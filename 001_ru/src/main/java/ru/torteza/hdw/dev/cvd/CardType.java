/*
 * Bean describing the configured card, with Gson mapping the JSON keys "type" and "title" onto its
 * two fields. Setters and constructors accept anything. validate() rejects a type or title that is
 * null, empty or whitespace only, checking the type first. toString labels the output
 * "CardConfig", so logs show that name rather than the class name.
 */
package ru.torteza.hdw.dev.cvd;

import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class CardType {

    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;

    public CardType() {
    }

    public CardType(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void validate() throws CreatingException {
        // isBlank also treats a whitespace-only string like "  " as missing, and the quoted value
        // in the message shows such input.
        if (type == null || type.isBlank()) {
            throw new CreatingException("Wrong card type: '" + type + "'");
        }
        if (title == null || title.isBlank()) {
            throw new CreatingException("Wrong card title: '" + title + "'");
        }
    }

    @Override
    public String toString() {
        // The "CardConfig" prefix is what appears in logs.
        final StringBuilder sb = new StringBuilder("CardConfig{");
        sb.append("type='").append(type).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
