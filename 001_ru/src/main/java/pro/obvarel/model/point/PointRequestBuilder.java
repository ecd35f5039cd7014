/*
 * Assembles a point's ReferencesDto from its separate parts. A caller usually starts from an
 * existing ReferencesDto, swaps selected parts through the chained with-methods and then calls
 * build for a new object. Starting from the no-arg constructor instead gives only the parts set
 * explicitly. The builder's own mutable fields are its only state, and nothing is checked or
 * defaulted on the way, so whatever a field holds at build time, null included, goes straight into
 * the result.
 */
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
 * assembles a new instance in build(). Fields never set stay null, and version stays 0.
 */
public class PointRequestBuilder {
    private SshKeysDto sshKeys;
    private PointPersons pointPersons;
    private UpdateProfileDto updateProfile;
    private OrganizationDto organization;
    private PointDto point;
    /**
     * The only part held as a plain String rather than a DTO.
     */
    private String openVpnConfig;
    private SupportDto support;
    private PostamatModel postamatModel;
    private CellPinCodes cellPinCodes;
    private PostamatBrokenCells postamatBrokenCells;
    /**
     * build passes postamatCellsState before this field, the reverse of the declaration order
     * here.
     */
    private PostamatProfile postamatProfile;
    private PostamatCellsStateDto postamatCellsState;
    /**
     * This field and the next are the only pair of parts that share a type, and build passes them
     * in this same order.
     */
    private CourierOperations postamatCourierOperations;
    private CourierOperations postamatCourierExtractOperations;
    private PostamatClientOperationsDto postamatClientOperations;
    private PostamatClientSaleOrIssueOperationsDto postamatClientSaleOrIssueOperations;
    private PostamatAccessCourier postamatAccessCourierPinCodes;
    private RegistratorMenuDto registratorMenuProfileDto;
    /**
     * A single showcase, kept apart from the list in the next field; build passes the two side by
     * side, with this one first.
     */
    private ShowcaseDto selfCheckoutShowcase;
    private ShowcaseListDto selfCheckoutShowcaseList;
    private SelfCheckoutProfile selfCheckoutProfile;
    private AdPlayerDto adPlayer;
    private AdPlaylistsDto adPlaylists;
    private CommandsDto commands;
    private KioskMenu kioskMenu;
    private TradeScalesProfileDto tradeScalesProfile;
    private ConditionalProfile conditionalProfile;
    private PaymentInstrumentsDto paymentInstruments;
    /**
     * A primitive, so it can never be null: without a copy or withVersion it reaches build as 0.
     */
    private long version;

    /**
     * Leaves the three parts that have no with-method null for good, since only the copying
     * constructor can fill them.
     */
    public PointRequestBuilder() {
    }



    /**
     * A null references gives the same empty state as the no-arg constructor. Getter results are
     * stored as they are, so the builder holds the same objects, not copies. openVpnConfig,
     * selfCheckoutShowcaseList and commands have no with-method and can be filled only here.
     */
    public PointRequestBuilder(ReferencesDto references) {
        if (references != null) {
            // Each getter result goes into the field of the same name. No assignment depends on
            // another, so the order of these lines carries no meaning.
            sshKeys = references.getSshKeys();
            pointPersons = references.getPointPersons();
            // For example, copying a references object at version 7 and then calling
            // withVersion(8) builds one at version 8, with the other 28 parts taken from the
            // source unchanged.
            version = references.getVersion();
            updateProfile = references.getUpdateProfile();
            organization = references.getOrganization();
            point = references.getPoint();
            openVpnConfig = references.getOpenVpnConfig();
            support = references.getSupport();
            postamatModel = references.getPostamatModel();
            cellPinCodes = references.getCellPinCodes();
            postamatBrokenCells = references.getPostamatBrokenCells();
            postamatProfile = references.getPostamatProfile();
            postamatCellsState = references.getPostamatCellsState();
            postamatCourierOperations = references.getPostamatCourierOperations();
            postamatCourierExtractOperations = references.getPostamatCourierExtractOperations();
            postamatClientOperations = references.getPostamatClientOperations();
            postamatClientSaleOrIssueOperations = references.getPostamatClientSaleOrIssueOperations();
            postamatAccessCourierPinCodes = references.getPostamatAccessCourierPinCodes();
            registratorMenuProfileDto = references.getRegistratorMenuProfileDto();
            selfCheckoutShowcase = references.getSelfCheckoutShowcase();
            selfCheckoutShowcaseList = references.getSelfCheckoutShowcaseList();
            selfCheckoutProfile = references.getSelfCheckoutProfile();
            adPlayer = references.getAdPlayer();
            adPlaylists = references.getAdPlaylists();
            commands = references.getCommands();
            kioskMenu = references.getKioskMenu();
            tradeScalesProfile = references.getTradeScalesProfile();
            conditionalProfile = references.getConditionalProfile();
            paymentInstruments = references.getPaymentInstruments();
        }
    }



    /**
     * Like every with-method, this overwrites one field with the argument, null included, and
     * returns the same builder so calls chain, so passing null drops a part the copying
     * constructor had filled.
     */
    public PointRequestBuilder withSshKeys(SshKeysDto keys) {
        this.sshKeys = keys;
        return this;
    }

    public PointRequestBuilder withPointPersons(PointPersons persons) {
        this.pointPersons = persons;
        return this;
    }

    /**
     * Replaces whatever the copying constructor put into version.
     */
    public PointRequestBuilder withVersion(long version) {
        // Any long is accepted, including 0 and negative values, and nothing ties it to the copied
        // parts.
        this.version = version;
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

    /**
     * The postamat setters from here to withPostamatAccessCourierPinCodes each touch one field, so
     * setting one never clears or checks another.
     */
    public PointRequestBuilder withPostamatModel(PostamatModel model) {
        this.postamatModel = model;
        return this;
    }

    public PointRequestBuilder withCellPinCodes(CellPinCodes pinCodes) {
        this.cellPinCodes = pinCodes;
        return this;
    }

    public PointRequestBuilder withPostamatBrokenCells(PostamatBrokenCells broken) {
        this.postamatBrokenCells = broken;
        return this;
    }

    public PointRequestBuilder withPostamatProfile(PostamatProfile profile) {
        this.postamatProfile = profile;
        return this;
    }

    public PointRequestBuilder withPostamatCellsState(PostamatCellsStateDto state) {
        this.postamatCellsState = state;
        return this;
    }

    /**
     * postamatCourierOperations and postamatCourierExtractOperations share the type
     * CourierOperations, so mixing up this setter and the next one compiles without error.
     */
    public PointRequestBuilder withPostamatCourierOperations(CourierOperations operations) {
        this.postamatCourierOperations = operations;
        return this;
    }

    /**
     * Fills the second CourierOperations part, which build passes right after
     * postamatCourierOperations.
     */
    public PointRequestBuilder withPostamatCourierExtractOperations(CourierOperations operations) {
        this.postamatCourierExtractOperations = operations;
        return this;
    }

    public PointRequestBuilder withPostamatClientOperations(PostamatClientOperationsDto operations) {
        this.postamatClientOperations = operations;
        return this;
    }

    public PointRequestBuilder withPostamatClientSaleOrIssueOperations(PostamatClientSaleOrIssueOperationsDto operations) {
        this.postamatClientSaleOrIssueOperations = operations;
        return this;
    }

    /**
     * Stores a PostamatAccessCourier in a field named for pin codes, and build passes it after the
     * two client-operation parts.
     */
    public PointRequestBuilder withPostamatAccessCourierPinCodes(PostamatAccessCourier access) {
        this.postamatAccessCourierPinCodes = access;
        return this;
    }

    /**
     * Writes registratorMenuProfileDto. The method name drops the ProfileDto ending, so a search
     * by field name finds the copying constructor and build but not this setter.
     */
    public PointRequestBuilder withRegistratorMenu(RegistratorMenuDto menu) {
        this.registratorMenuProfileDto = menu;
        return this;
    }

    /**
     * Writes selfCheckoutShowcase only, and despite the short name it leaves
     * selfCheckoutShowcaseList and selfCheckoutProfile as they are.
     */
    public PointRequestBuilder withShowcase(ShowcaseDto showcase) {
        this.selfCheckoutShowcase = showcase;
        return this;
    }

    public PointRequestBuilder withSelfCheckoutProfile(SelfCheckoutProfile profile) {
        this.selfCheckoutProfile = profile;
        return this;
    }

    public PointRequestBuilder withAdPlayer(AdPlayerDto player) {
        this.adPlayer = player;
        return this;
    }

    public PointRequestBuilder withAdPlaylists(AdPlaylistsDto playlists) {
        this.adPlaylists = playlists;
        return this;
    }


    public PointRequestBuilder withKioskMenu(KioskMenu menu) {
        this.kioskMenu = menu;
        return this;
    }

    public PointRequestBuilder withTradeScalesProfile(TradeScalesProfileDto scales) {
        this.tradeScalesProfile = scales;
        return this;
    }

    public PointRequestBuilder withConditionalProfile(ConditionalProfile profile) {
        this.conditionalProfile = profile;
        return this;
    }

    /**
     * The last with-method for a DTO part; build passes paymentInstruments just before version,
     * which is always the final argument.
     */
    public PointRequestBuilder withPaymentInstruments(PaymentInstrumentsDto instruments) {
        this.paymentInstruments = instruments;
        return this;
    }








    /**
     * Arguments are positional and must follow the ReferencesDto constructor's order. Neighbours
     * such as postamatCourierOperations and postamatCourierExtractOperations share a type, so a
     * swap compiles unnoticed. Every call makes a new instance from the current fields, so the
     * builder can be reused, and instances built from it share the same part objects.
     */
    public ReferencesDto build() {
        // For example, new PointRequestBuilder(null).withVersion(3).build() gives a ReferencesDto
        // whose parts are all null and whose version is 3.
        return new ReferencesDto(sshKeys, pointPersons, updateProfile, organization, point, openVpnConfig, support, postamatModel, cellPinCodes, postamatBrokenCells, postamatCellsState, postamatProfile, postamatCourierOperations, postamatCourierExtractOperations, postamatClientOperations, postamatClientSaleOrIssueOperations, postamatAccessCourierPinCodes, registratorMenuProfileDto, selfCheckoutShowcase, selfCheckoutShowcaseList, selfCheckoutProfile, adPlayer, adPlaylists, commands, kioskMenu, tradeScalesProfile, conditionalProfile, paymentInstruments, version);
    }
}
