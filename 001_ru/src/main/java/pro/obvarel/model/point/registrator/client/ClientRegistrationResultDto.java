package pro.obvarel.model.point.registrator.client;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model2.data.DataMoleculeDto;

import proguard.annotation.Keep;

/**
 * Результат регистрации клиента в очереди
 */
@Schema(description = "Результат регистрации клиента")
@Keep
public class ClientRegistrationResultDto {

    /**
     * Leaves id and priority at 0 and every reference field null. The setters fill in the rest.
     */
    public ClientRegistrationResultDto() {
    }


    /**
     * Создать объект с минимальным набором значений.
     *
     * @param id     Номер регистрации.
     * @param number Номер талона.
     */
    public ClientRegistrationResultDto(long id, String number) {
        // barcode, seat, findInstruction, printMessage and attributes stay null. Gson leaves null
        // fields out of its output unless null serialization is enabled.
        this.id = id;
        this.number = number;
        // Sets the same value as the field default, so the minimal result has no raised priority.
        // Larger values are served first.
        this.priority = 0;
    }

    /**
     * Заполнить все поля данными.
     *
     * @param id              Номер регистрации.
     * @param number          Номер талона.
     * @param seat            Номер стола.
     * @param findInstruction Как найти.
     * @param priority        Приоритет обслуживания.
     * @param printMessage    Реклама.
     * @param attributes      Атрибуты клиента.
     */
    public ClientRegistrationResultDto(long id, String number,
                                       String barcode, String seat, String findInstruction, int priority,
                                       String printMessage, DataMoleculeDto attributes) {
        // barcode is separate from number. Pass it explicitly even when both hold the ticket text,
        // as in the schema examples where both are "СКЛ-95".
        this.id = id;
        this.number = number;
        this.barcode = barcode;
        this.seat = seat;
        this.findInstruction = findInstruction;
        // A larger value means earlier service. The value is not range-checked.
        this.priority = priority;
        this.printMessage = printMessage;
        // attributes is stored by reference, so later changes to the passed object are visible
        // through this result.
        this.attributes = attributes;
    }

    /**
     * Уникальный номер регистрации.
     * Не должно показываться клиенту.
     */
    @Schema(description = "Уникальный номер регистрации в системе Nordqueue." +
            " Не должно показываться клиенту", example = "45646781546463",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("id")
    private long id;

    /**
     * Номер талона электронной очереди.
     * Должен быть распечатан на принтере.
     */
    @Schema(description = "Номер талона электронной очереди." +
            " Должен быть распечатан на принтере", example = "СКЛ-95",
            requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("number")
    private String number;

    /**
     * Данные для печати в виде баркода.
     */
    @Schema(description = "Данные для печати в виде баркода.", example = "СКЛ-95")
    @SerializedName("barcode")
    private String barcode;

    /**
     * Номер обслуживающего стола.
     * Опциональный атрибут. Возвращается только
     * в том случае, если стратегия назначения позволяет назначить менеджера
     * в момент регистрации талона
     */
    @Schema(description = "Номер обслуживающего стола. Опциональный атрибут. Возвращается только\n" +
            "в том случае, если стратегия назначения позволяет назначить менеджера\n" +
            "в момент регистрации талона", example = "Депозиты-1")
    @SerializedName("seat")
    private String seat;


    /**
     * Инструкция по поиску локации для обслуживания.
     */
    @Schema(description = "Инструкция по поиску локации для обслуживания.",
            example = "Для получения товара проследуйте в левую дверь, далее спуститесь в\n" +
                    "подвал и ожидайте получения товара у окна \"Выдача\"")
    @SerializedName("findInstruction")
    private String findInstruction;


    /**
     * Приоритетность о обслуживании.
     * Чем больше значение, тем приоритетнее
     */
    @Schema(description = "Приоритетность о обслуживании." +
            " Чем больше значение, тем приоритетнее", example = "1")
    @SerializedName("priority")
    private int priority;


    /**
     * Данные для печати в виде рекламы.
     */
    @Schema(description = "Данные для печати в виде рекламы.",
            example = "Только сегодня: 2 пары носков \"Красавчик\""
                    + " по цене 3")
    @SerializedName("printMessage")
    private String printMessage;


    /**
     * Атрибуты клиента.
     */
    @Schema(description = "Атрибуты клиента")
    @SerializedName("attributes")
    private DataMoleculeDto attributes;


    /**
     * This registration id must not be shown to the client. Only number is meant for printing.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getFindInstruction() {
        return findInstruction;
    }

    public void setFindInstruction(String findInstruction) {
        this.findInstruction = findInstruction;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPrintMessage() {
        return printMessage;
    }

    public void setPrintMessage(String printMessage) {
        this.printMessage = printMessage;
    }

    public DataMoleculeDto getAttributes() {
        return attributes;
    }

    public void setAttributes(DataMoleculeDto attributes) {
        this.attributes = attributes;
    }

    /**
     * The output includes id, so use it only for logs, never for the client display or the
     * printout.
     */
    @Override
    public String toString() {
        return "ClientRegistrationResultDto{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", barcode='" + barcode + '\'' +
                ", seat='" + seat + '\'' +
                ", findInstruction='" + findInstruction + '\'' +
                ", priority=" + priority +
                ", printMessage='" + printMessage + '\'' +
                ", attributes='" + attributes + '\'' +
                '}';
    }
}
