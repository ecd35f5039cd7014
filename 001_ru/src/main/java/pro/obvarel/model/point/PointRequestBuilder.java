package pro.obvarel.model.point;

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

/**
 * Collects the parts of a ReferencesDto, either copied from an existing one or set one by one, and
 * assembles a new instance in build(). Fields never set stay null, and pointId stays 0.
 */
public class PointRequestBuilder {
    private SshKeysDto sshKeys;
    private PointPersons pointDevice;
    private UpdateProfileDto updateProfile;
    private OrganizationDto organization;
    private PointDto point;
    private String pointName;
    private SupportDto support;
    private PostamatModel postamatConfig;
    private CellPinCodes postamatCells;
    private PostamatBrokenCells postamatStatus;
    private PostamatProfile postamatSettings;
    private PostamatCellsStateDto cellsState;
    private CourierOperations cellOpenRequest;
    private CourierOperations cellStatusRequest;
    private PostamatClientOperationsDto cellCommand;
    private PostamatClientSaleOrIssueOperationsDto cellCommandResult;
    private PostamatAccessCourier postamatEvents;
    private RegistratorMenuDto registrator;
    private ShowcaseDto cellsCatalog;
    private ShowcaseListDto catalogStatus;
    private SelfCheckoutProfile pointCells;
    private AdPlayerDto cellsProfile;
    private AdPlaylistsDto deliveryAddress;
    private CommandsDto commandsRequest;
    private KioskMenu deviceConfig;
    private TradeScalesProfileDto tradeScales;
    private ConditionalProfile scalesSettings;
    private PaymentInstrumentsDto paymentInstruments;
    private long pointId;

    public PointRequestBuilder() {
    }



    /**
     * A null references gives the same empty state as the no-arg constructor. Getter results are
     * stored as they are, so the builder holds the same objects, not copies. pointName,
     * catalogStatus and commandsRequest have no with-method and can be filled only here.
     */
    public PointRequestBuilder(ReferencesDto references) {
        if (references != null) {
            sshKeys = references.getSshKeys();
            pointDevice = references.getPointPersons();
            pointId = references.getVersion();
            updateProfile = references.getUpdateProfile();
            organization = references.getOrganization();
            point = references.getPoint();
            pointName = references.getOpenVpnConfig();
            support = references.getSupport();
            postamatConfig = references.getPostamatModel();
            postamatCells = references.getCellPinCodes();
            postamatStatus = references.getPostamatBrokenCells();
            postamatSettings = references.getPostamatProfile();
            cellsState = references.getPostamatCellsState();
            // Both courier operation sets use the type CourierOperations, so keep this pairing in
            // line with the setters and with build().
            cellOpenRequest = references.getPostamatCourierOperations();
            cellStatusRequest = references.getPostamatCourierExtractOperations();
            cellCommand = references.getPostamatClientOperations();
            cellCommandResult = references.getPostamatClientSaleOrIssueOperations();
            postamatEvents = references.getPostamatAccessCourierPinCodes();
            registrator = references.getRegistratorMenuProfileDto();
            cellsCatalog = references.getSelfCheckoutShowcase();
            catalogStatus = references.getSelfCheckoutShowcaseList();
            pointCells = references.getSelfCheckoutProfile();
            cellsProfile = references.getAdPlayer();
            deliveryAddress = references.getAdPlaylists();
            commandsRequest = references.getCommands();
            deviceConfig = references.getKioskMenu();
            tradeScales = references.getTradeScalesProfile();
            scalesSettings = references.getConditionalProfile();
            paymentInstruments = references.getPaymentInstruments();
        }
    }



    /**
     * Each with-method overwrites one field and returns this for chaining. The last call wins, and
     * passing null clears the field.
     */
    public PointRequestBuilder withSshKeys(SshKeysDto keys) {
        this.sshKeys = keys;
        return this;
    }

    public PointRequestBuilder withPointPersons(PointPersons persons) {
        this.pointDevice = persons;
        return this;
    }

    /**
     * Replaces whatever the copying constructor put into pointId.
     */
    public PointRequestBuilder withPointId(long id) {
        this.pointId = id;
        return this;
    }

    public PointRequestBuilder withUpdateProfile(UpdateProfileDto profile) {
        this.updateProfile = profile;
        return this;
    }

    public PointRequestBuilder withOrganization(OrganizationDto org) {
        this.organization = org;
        return this;
    }

    public PointRequestBuilder withPoint(PointDto pointDto) {
        this.point = pointDto;
        return this;
    }

    public PointRequestBuilder withSupport(SupportDto support) {
        this.support = support;
        return this;
    }

    public PointRequestBuilder withPostamatModel(PostamatModel config) {
        this.postamatConfig = config;
        return this;
    }

    public PointRequestBuilder withCellPinCodes(CellPinCodes cells) {
        this.postamatCells = cells;
        return this;
    }

    public PointRequestBuilder withPostamatBrokenCells(PostamatBrokenCells broken) {
        this.postamatStatus = broken;
        return this;
    }

    public PointRequestBuilder withPostamatProfile(PostamatProfile profile) {
        this.postamatSettings = profile;
        return this;
    }

    public PointRequestBuilder withPostamatCellsState(PostamatCellsStateDto state) {
        this.cellsState = state;
        return this;
    }

    /**
     * cellOpenRequest and cellStatusRequest share the type CourierOperations, so mixing up this
     * setter and the next one compiles without error.
     */
    public PointRequestBuilder withCellOpenRequest(CourierOperations request) {
        this.cellOpenRequest = request;
        return this;
    }

    public PointRequestBuilder withCellStatusRequest(CourierOperations request) {
        this.cellStatusRequest = request;
        return this;
    }

    public PointRequestBuilder withCellCommand(PostamatClientOperationsDto command) {
        this.cellCommand = command;
        return this;
    }

    public PointRequestBuilder withCellCommandResult(PostamatClientSaleOrIssueOperationsDto result) {
        this.cellCommandResult = result;
        return this;
    }

    public PointRequestBuilder withPostamatAccessCourierPinCodes(PostamatAccessCourier events) {
        this.postamatEvents = events;
        return this;
    }

    public PointRequestBuilder withRegistratorMenu(RegistratorMenuDto registrator) {
        this.registrator = registrator;
        return this;
    }

    public PointRequestBuilder withShowcase(ShowcaseDto catalog) {
        this.cellsCatalog = catalog;
        return this;
    }

    public PointRequestBuilder withSelfCheckoutProfile(SelfCheckoutProfile cells) {
        this.pointCells = cells;
        return this;
    }

    public PointRequestBuilder withAdPlayer(AdPlayerDto profile) {
        this.cellsProfile = profile;
        return this;
    }

    public PointRequestBuilder withDeliveryAddress(AdPlaylistsDto address) {
        this.deliveryAddress = address;
        return this;
    }


    public PointRequestBuilder withKioskMenu(KioskMenu config) {
        this.deviceConfig = config;
        return this;
    }

    public PointRequestBuilder withTradeScalesProfile(TradeScalesProfileDto scales) {
        this.tradeScales = scales;
        return this;
    }

    public PointRequestBuilder withConditionalProfile(ConditionalProfile settings) {
        this.scalesSettings = settings;
        return this;
    }

    public PointRequestBuilder withPaymentInstruments(PaymentInstrumentsDto instruments) {
        this.paymentInstruments = instruments;
        return this;
    }








    /**
     * Arguments are positional and must follow the ReferencesDto constructor's order. Neighbours
     * such as cellOpenRequest and cellStatusRequest share a type, so a swap compiles unnoticed.
     * Every call makes a new instance from the current fields, so the builder can be reused, and
     * instances built from it share the same part objects.
     */
    public ReferencesDto build() {
        return new ReferencesDto(sshKeys, pointDevice, updateProfile, organization, point, pointName, support, postamatConfig, postamatCells, postamatStatus, cellsState, postamatSettings, cellOpenRequest, cellStatusRequest, cellCommand, cellCommandResult, postamatEvents, registrator, cellsCatalog, catalogStatus, pointCells, cellsProfile, deliveryAddress, commandsRequest, deviceConfig, tradeScales, scalesSettings, paymentInstruments, pointId);
    }
}
