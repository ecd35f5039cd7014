/*
 * Holds one element of an address hierarchy as an integer level and a name, both set once in the
 * constructor. The Schema annotation describes levels 0 to 7, running from country and region down
 * to streets, with 2 reserved.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Адресообразующий элемент") @Keep
public class AddressItemDto {
    @Schema(description = "Уровень адресного объекта:\n" +
            "0 - страна\n" +
            "1 - регион\n" +
            "2 - зарезервирован\n" +
            "3 - район\n" +
            "4 - город\n" +
            "5 - внутригородская территория\n" +
            "6 - населенный пункт\n" +
            "7 - улицы", example = "1", allowableValues = "[0,1,2,3,4,5,6,7]", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("level")  private final int level; // уровень адресного объекта
    @Schema(description = "Наименование", example = "Барнаул", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("name")   private final String name; // наименование

    /**
     * Stores level as it is given. The 0 to 7 range appears only in the schema's allowableValues,
     * so a value such as 9 is kept and printed unchanged.
     */
    public AddressItemDto(final int level, final String name) {
        this.level = level;
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "AddressItemDto(level=" + this.getLevel() + ", name=" + this.getName() + ")";
    }
}
