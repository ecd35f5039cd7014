/*
 * Carries the whole reference data set a point receives in one object: access keys, point staff,
 * update profile, organization and point info, VPN config, support contacts, postamat data and
 * operations, menus, showcases, ads, commands, scales, sale conditions, payment instruments and a
 * version number. Gson fills each field from the JSON key given in its @SerializedName, while the
 * Swagger @Schema annotations only describe the payload for API documentation. Every field is
 * final and set once, and the getters hand the stored values out unchanged. hasUpdateProfileUrl is
 * the one derived check, and toString renders every field for logging.
 */
package pro.obvarel.model.point;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import pro.obvarel.model.command.CommandsDto;
import pro.obvarel.model.payment.PaymentInstrumentsDto;
import pro.obvarel.model.tradescales.TradeScalesProfileDto;
import pro.obvarel.model.point.conditional.ConditionalProfile;
import pro.obvarel.model.point.persons.PointPersons;
import pro.obvarel.model.point.postamat.PostamatBrokenCells;
import pro.obvarel.model.point.postamat.access.PostamatAccessCourier;
import pro.obvarel.model.point.postamat.locker.PostamatModel;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationsDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientSaleOrIssueOperationsDto;
import pro.obvarel.model.point.postamat.courier.operation.CourierOperations;
import pro.obvarel.model.point.postamat.pincode.CellPinCodes;
import pro.obvarel.model.point.postamat.profile.PostamatProfile;
import pro.obvarel.model.point.postamat.state.PostamatCellsStateDto;
import pro.obvarel.model.point.registrator.menu.RegistratorMenuDto;
import pro.obvarel.model.point.selfcheckout.SelfCheckoutProfile;
import pro.obvarel.model.point.kiosk.KioskMenu;
import pro.obvarel.model2.ref.OrganizationDto;
import pro.obvarel.model2.ref.PointDto;
import pro.obvarel.model2.ref.SshKeysDto;
import pro.obvarel.model2.ref.SupportDto;
import pro.obvarel.model2.ref.UpdateProfileDto;
import pro.obvarel.model2.ref.ad.AdPlayerDto;
import pro.obvarel.model2.ref.ad.AdPlaylistsDto;
import pro.obvarel.model2.showcase.ShowcaseDto;
import pro.obvarel.model2.showcase.ShowcaseListDto;

@Schema(description = "Справочники точки")
public class ReferencesDto {

    @Schema(description = "Ssh ключи доступа")
    @SerializedName("sshKeys")
    private final SshKeysDto sshKeys;

    @Schema(description = "Пользователи точки")
    @SerializedName("pointPersons")
    private final PointPersons pointPersons;

    /**
     * This is the field that hasUpdateProfileUrl inspects. Despite its required schema mode, it
     * may be null after deserialization.
     */
    @Schema(description = "Профиль обновления", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("updateProfile")
    private final UpdateProfileDto updateProfile;

    @Schema(description = "Информация об организации", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("organization")
    private final OrganizationDto organization;

    @Schema(description = "Информация о точке", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("point")
    private final PointDto point;


    /**
     * This is the only String field. It holds the config as raw text rather than a nested object,
     * and toString wraps it in single quotes.
     */
    @Schema(description = "Конфиг openVPN")
    @SerializedName("openVpnConfig")
    private final String openVpnConfig;

    @Schema(description = "Информация о технической поддержке", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("support")
    private final SupportDto support;

    @Schema(description = "Модель почтомата")
    @SerializedName("postamatModel")
    private final PostamatModel postamatModel;

    @Schema(description = "Список пин-кодов для доступа к ячейкам почтомата")
    @SerializedName("cellPinCodes")
    private final CellPinCodes cellPinCodes;

    @Schema(description = "Список сломанных ячеек почтомата")
    @SerializedName("postamatBrokenCells")
    private final PostamatBrokenCells postamatBrokenCells;

    @Schema(description = "Список состояний всех ячеек почтомата")
    @SerializedName("postamatCellsState")
    private final PostamatCellsStateDto postamatCellsState;

    @Schema(description = "Профиль почтомата")
    @SerializedName("postamatProfile")
    private final PostamatProfile postamatProfile;

    /**
     * Insert and extract courier operations share the CourierOperations type and differ only by
     * their JSON keys. Mixing up the keys or the constructor arguments still compiles, but it puts
     * operations in the wrong list.
     */
    @Schema(description = "Список операций курьера на вложение")
    @SerializedName("postamatCourierOperations")
    private final CourierOperations postamatCourierOperations;

    @Schema(description = "Список операций курьера на извлечение")
    @SerializedName("postamatCourierExtractOperations")
    private final CourierOperations postamatCourierExtractOperations;

    @Schema(description = "Список операций клиента")
    @SerializedName("postamatClientOperations")
    private final PostamatClientOperationsDto postamatClientOperations;

    @Schema(description = "Список клиентских операций продажи/выдачи почтомата")
    @SerializedName("postamatClientSaleOrIssueOperations")
    private final PostamatClientSaleOrIssueOperationsDto postamatClientSaleOrIssueOperations;

    @Schema(description = "Информация о доступе курьера к почтомату")
    @SerializedName("postamatAccessCourierPinCodes")
    private final PostamatAccessCourier postamatAccessCourierPinCodes;

    /**
     * The JSON key keeps the Dto suffix of the field name, so clients must send and read
     * "registratorMenuProfileDto" literally.
     */
    @Schema(description = "Меню регистратора")
    @SerializedName("registratorMenuProfileDto")
    private final RegistratorMenuDto registratorMenuProfileDto;

    @Schema(description = "Товарная витрина")
    @SerializedName("selfCheckoutShowcase")
    private final ShowcaseDto selfCheckoutShowcase;

    /**
     * The schema marks this as the flat item list without grouping, shown next to the grouped
     * showcase above. Both are delivered independently, and either can be null.
     */
    @Schema(description = "Список товарных позиций без группировки")
    @SerializedName("selfCheckoutShowcaseList")
    private final ShowcaseListDto selfCheckoutShowcaseList;

    @Schema(description = "Товарная витрина КСО")
    @SerializedName("selfCheckoutProfile")
    private final SelfCheckoutProfile selfCheckoutProfile;

    @Schema(description = "Конфигурация видеоплеера")
    @SerializedName("adPlayer")
    private final AdPlayerDto adPlayer;

    @Schema(description = "Список плейлистов рекламы точки")
    @SerializedName("adPlaylists")
    private final AdPlaylistsDto adPlaylists;

    @Schema(description = "Список команд для выполнения на точке")
    @SerializedName("commands")
    private final CommandsDto commands;

    @Schema(description = "Главное меню устройства самообслуживания")
    @SerializedName("kioskMenu")
    private final KioskMenu kioskMenu;

    @Schema(description = "Профиль торговых весов")
    @SerializedName("tradeScalesProfile")
    private final TradeScalesProfileDto tradeScalesProfile;

    @Schema(description = "Профиль условий продажи")
    @SerializedName("conditionalProfile")
    private final ConditionalProfile conditionalProfile;

    /**
     * The field and its JSON key carry the Dto suffix, but the public getter is named
     * getPaymentInstruments. Searching by field name will not find the getter.
     */
    @Schema(description = "Доступные платёжные инструменты")
    @SerializedName("paymentInstrumentsDto")
    private final PaymentInstrumentsDto paymentInstrumentsDto;

    /**
     * This is a primitive long, so it is never null. If the key is missing, or its value is JSON
     * null, Gson leaves it at 0, which makes 0 indistinguishable from an absent version.
     */
    @Schema(description = "Актуальная версия справочников")
    @SerializedName("version")
    private final long version;

    /**
     * Stores each of the 29 arguments as given, with no null checks and no copies, in field
     * declaration order. Gson does not run this constructor when it deserializes, because the
     * class has no no-argument constructor. Unless an InstanceCreator is registered for the type,
     * Gson allocates the instance directly and sets the final fields reflectively, so any
     * validation added here would be skipped for parsed JSON.
     */
    public ReferencesDto(
            final SshKeysDto sshKeys,
            final PointPersons pointPersons,
            final UpdateProfileDto updateProfile,
            final OrganizationDto organization,
            final PointDto point,
            final String openVpnConfig,
            final SupportDto support,
            final PostamatModel postamatModel,
            final CellPinCodes cellPinCodes,
            final PostamatBrokenCells postamatBrokenCells,
            final PostamatCellsStateDto postamatCellsState,
            final PostamatProfile postamatProfile,
            final CourierOperations postamatCourierOperations,
            final CourierOperations postamatCourierExtractOperations,
            final PostamatClientOperationsDto postamatClientOperations,
            final PostamatClientSaleOrIssueOperationsDto postamatClientSaleOrIssueOperations,
            final PostamatAccessCourier postamatAccessCourierPinCodes,
            final RegistratorMenuDto registratorMenuProfileDto,
            final ShowcaseDto selfCheckoutShowcase,
            final ShowcaseListDto selfCheckoutShowcaseList,
            final SelfCheckoutProfile selfCheckoutProfile,
            final AdPlayerDto adPlayer,
            final AdPlaylistsDto adPlaylists,
            final CommandsDto commands,
            final KioskMenu kioskMenu,
            final TradeScalesProfileDto tradeScalesProfile,
            final ConditionalProfile conditionalProfile,
            final PaymentInstrumentsDto paymentInstrumentsDto,
            final long version
    ) {
        // The assignments mirror the field order one to one. Adding a reference type means adding
        // a field, a parameter, an assignment, a getter and a toString entry in matching
        // positions.
        this.sshKeys = sshKeys;
        this.pointPersons = pointPersons;
        this.updateProfile = updateProfile;
        this.organization = organization;
        this.point = point;
        this.openVpnConfig = openVpnConfig;
        this.support = support;
        this.postamatModel = postamatModel;
        this.cellPinCodes = cellPinCodes;
        this.postamatBrokenCells = postamatBrokenCells;
        this.postamatCellsState = postamatCellsState;
        this.postamatProfile = postamatProfile;
        this.postamatCourierOperations = postamatCourierOperations;
        this.postamatCourierExtractOperations = postamatCourierExtractOperations;
        this.postamatClientOperations = postamatClientOperations;
        this.postamatClientSaleOrIssueOperations = postamatClientSaleOrIssueOperations;
        this.postamatAccessCourierPinCodes = postamatAccessCourierPinCodes;
        this.registratorMenuProfileDto = registratorMenuProfileDto;
        this.selfCheckoutShowcase = selfCheckoutShowcase;
        this.selfCheckoutShowcaseList = selfCheckoutShowcaseList;
        this.selfCheckoutProfile = selfCheckoutProfile;
        this.adPlayer = adPlayer;
        this.adPlaylists = adPlaylists;
        this.commands = commands;
        this.kioskMenu = kioskMenu;
        this.tradeScalesProfile = tradeScalesProfile;
        this.conditionalProfile = conditionalProfile;
        this.paymentInstrumentsDto = paymentInstrumentsDto;
        this.version = version;
    }

    /**
     * Like every getter here, this one returns the stored reference itself rather than a copy, and
     * it may return null when the key was absent from the JSON.
     */
    public SshKeysDto getSshKeys() {
        return sshKeys;
    }

    public PointPersons getPointPersons() {
        return pointPersons;
    }

    public UpdateProfileDto getUpdateProfile() {
        return updateProfile;
    }

    public OrganizationDto getOrganization() {
        return organization;
    }

    public PointDto getPoint() {
        return point;
    }

    public String getOpenVpnConfig() {
        return openVpnConfig;
    }

    public SupportDto getSupport() {
        return support;
    }

    public PostamatModel getPostamatModel() {
        return postamatModel;
    }

    public CellPinCodes getCellPinCodes() {
        return cellPinCodes;
    }

    public PostamatBrokenCells getPostamatBrokenCells() {
        return postamatBrokenCells;
    }

    public PostamatCellsStateDto getPostamatCellsState() {
        return postamatCellsState;
    }

    public PostamatProfile getPostamatProfile() {
        return postamatProfile;
    }

    public CourierOperations getPostamatCourierOperations() {
        return postamatCourierOperations;
    }

    /**
     * This getter returns the extract list, which is kept separate from the insert list returned
     * by getPostamatCourierOperations.
     */
    public CourierOperations getPostamatCourierExtractOperations() {
        return postamatCourierExtractOperations;
    }

    public PostamatClientOperationsDto getPostamatClientOperations() {
        return postamatClientOperations;
    }

    public PostamatClientSaleOrIssueOperationsDto getPostamatClientSaleOrIssueOperations() {
        return postamatClientSaleOrIssueOperations;
    }

    public PostamatAccessCourier getPostamatAccessCourierPinCodes() {
        return postamatAccessCourierPinCodes;
    }

    public RegistratorMenuDto getRegistratorMenuProfileDto() {
        return registratorMenuProfileDto;
    }

    public ShowcaseDto getSelfCheckoutShowcase() {
        return selfCheckoutShowcase;
    }

    public ShowcaseListDto getSelfCheckoutShowcaseList() {
        return selfCheckoutShowcaseList;
    }

    public SelfCheckoutProfile getSelfCheckoutProfile() {
        return selfCheckoutProfile;
    }

    public AdPlayerDto getAdPlayer() {
        return adPlayer;
    }

    public AdPlaylistsDto getAdPlaylists() {
        return adPlaylists;
    }

    public CommandsDto getCommands() {
        return commands;
    }

    public KioskMenu getKioskMenu() {
        return kioskMenu;
    }

    public TradeScalesProfileDto getTradeScalesProfile() {
        return tradeScalesProfile;
    }

    public ConditionalProfile getConditionalProfile() {
        return conditionalProfile;
    }

    /**
     * The getter name drops the Dto suffix of the field paymentInstrumentsDto. JSON mapping is
     * unaffected because Gson reads the field directly.
     */
    public PaymentInstrumentsDto getPaymentInstruments() {
        return paymentInstrumentsDto;
    }

    /**
     * Returns 0 when the payload carried no version, for the reason noted on the field.
     */
    public long getVersion() {
        return version;
    }

    /**
     * Returns true only when an update profile exists and its URL is neither null nor empty. The
     * && chain evaluates left to right and stops at the first false, so getUrl is never called on
     * a null profile and isEmpty is never called on a null URL. Reordering the checks would risk a
     * NullPointerException. For example, a profile with URL "" passes the first two checks and
     * fails the third, giving false, and a null profile gives false at once.
     */
    public boolean hasUpdateProfileUrl() {
        return updateProfile != null &&
                updateProfile.getUrl() != null &&
                !updateProfile.getUrl().isEmpty();
    }

    @Override
    public String toString() {
        // Concatenates the fields in declaration order. Null fields print as "null" through string
        // concatenation, nested objects appear through their own toString, and version prints as a
        // plain number. Only openVpnConfig is quoted, so a null config prints as 'null' in quotes.
        return "ReferencesDto{" +
                "sshKeys=" + sshKeys +
                ", pointPersons=" + pointPersons +
                ", updateProfile=" + updateProfile +
                ", organization=" + organization +
                ", point=" + point +
                ", openVpnConfig='" + openVpnConfig + '\'' +
                ", support=" + support +
                ", postamatModel=" + postamatModel +
                ", cellPinCodes=" + cellPinCodes +
                ", postamatBrokenCells=" + postamatBrokenCells +
                ", postamatCellsState=" + postamatCellsState +
                ", postamatProfile=" + postamatProfile +
                ", postamatCourierOperations=" + postamatCourierOperations +
                ", postamatCourierExtractOperations=" + postamatCourierExtractOperations +
                ", postamatClientOperations=" + postamatClientOperations +
                ", postamatClientSaleOrIssueOperations=" + postamatClientSaleOrIssueOperations +
                ", postamatAccessCourierPinCodes=" + postamatAccessCourierPinCodes +
                ", registratorMenuProfileDto=" + registratorMenuProfileDto +
                ", selfCheckoutShowcase=" + selfCheckoutShowcase +
                ", selfCheckoutShowcaseList=" + selfCheckoutShowcaseList +
                ", selfCheckoutProfile=" + selfCheckoutProfile +
                ", adPlayer=" + adPlayer +
                ", adPlaylists=" + adPlaylists +
                ", commands=" + commands +
                ", kioskMenu=" + kioskMenu +
                ", tradeScalesProfile=" + tradeScalesProfile +
                ", conditionalProfile=" + conditionalProfile +
                ", paymentInstrumentsDto=" + paymentInstrumentsDto +
                ", version=" + version +
                '}';
    }
}
