/*
 * Keeps the point's reference data (a ReferencesDto) in memory and mirrors each part of it as a
 * JSON file in one directory, so that after a restart the data is read from disk instead of waited
 * for from the server. The first getReferences call rebuilds the DTO from those files.
 * updateReferences merges a server update into the current DTO, rewrites the changed files plus
 * the version and revision markers, and applies side effects for time zone, SSH keys and the VPN
 * config. A change of update profile ends in a software restart. The methods that read or replace
 * the in-memory DTO are synchronized on the instance, so a load and an update never interleave.
 */
package pro.obvarel.daemon.references;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.annotation.Operation;
import pro.obvarel.daemon.BuildInfo;
import pro.obvarel.daemon.Services;
import pro.obvarel.daemon.app.AppConfig;
import pro.obvarel.daemon.services.TimeZoneChecker;
import pro.obvarel.daemon.services.VpnService;
import pro.obvarel.daemon.services.VpnServiceException;
import pro.obvarel.daemon.update.ObvarelUpdater;
import pro.obvarel.daemon.webserver.WebServer;
import pro.obvarel.json.JsonMapper;
import pro.obvarel.json.JsonMappers;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.payment.PaymentInstrumentsDto;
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
import pro.obvarel.model.tradescales.TradeScalesProfileDto;
import pro.obvarel.model.point.PointRequestBuilder;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model2.ref.OrganizationDto;
import pro.obvarel.model2.ref.PointDto;
import pro.obvarel.model2.ref.SshKeysDto;
import pro.obvarel.model2.ref.SupportDto;
import pro.obvarel.model2.ref.UpdateProfileDto;
import pro.obvarel.model2.ref.ad.AdPlayerDto;
import pro.obvarel.model2.ref.ad.AdPlaylistsDto;
import pro.obvarel.model2.showcase.ShowcaseDto;

import ru.torteza.daemon.diagnostics.ErrorTracker;
import ru.torteza.daemon.files.FileUtils2;
import ru.torteza.daemon.reboot.ActionCause;
import ru.torteza.daemon.reboot.ExitAction;
import ru.torteza.daemon.reboot.ExitCode;
import ru.torteza.hdw.dev.printer.PointOfSales;

/**
 * Хранилище справочников.
 *
 * Часть запроса записываются в ФС при получении с сервера.
 * При рестарте вся информация берёт из ФС, а не ждёт с сервера.
 *
 */
public final class ReferencesStorage {
  private static final Logger LOG = LoggerFactory.getLogger(ReferencesStorage.class);

  private final WebServer webServer;
  /**
   * One mapper is reused for every reference file, both when parsing on load and when serializing
   * on update.
   */
  private final JsonMapper json = JsonMappers.create(true);

  /**
   * Flat directory holding every reference file and the _version, _revision and _type markers; the
   * constructor checks that it exists as a directory.
   */
  private final File directory;

  /**
   * In-memory snapshot; null until the first getReferences call loads it from disk, then replaced
   * as a whole by each updateReferences call.
   */
  private ReferencesDto references;
  /**
   * Last time zone id handled by applyTimezone. It starts null, so the first non-empty id from a
   * point is always checked, and repeats of the same id are skipped.
   */
  private String timezone;

  /**
   * Fails fast with IllegalArgumentException on a null server, a null directory, or a path that is
   * not an existing directory; nothing is read from disk here.
   */
  public ReferencesStorage(WebServer server, File referencesDir) {
    if (server == null) {
      throw new IllegalArgumentException("WebServer is null");
    } else if (referencesDir == null) {
      throw new IllegalArgumentException("Dir is null");
    } else if (!referencesDir.isDirectory()) {
      throw new IllegalArgumentException("Dir is not exist or have wrong type");
    }
    webServer = server;
    directory = referencesDir;
  }

  /**
   * Lazy entry point: the disk is read only on the first call, and later calls return the cached
   * snapshot or whatever updateReferences last built.
   */
  public synchronized ReferencesDto getReferences() {
    if (references == null) {
      loadReferences();
    }
    return references;
  }

  /**
   * Returns null, after reporting to the error tracker, when no point is known yet; otherwise
   * passes the point id as a decimal string, e.g. id 42 gives "42".
   */
  public synchronized PointOfSales createPointOfSales() {
    PointDto point = getReferences().getPoint();
    if (point == null) {
      ErrorTracker.logError("Can't get point dto");
      return null;
    }
    return new PointOfSales(null, null, Integer.toString(point.getId()));
  }

  /**
   * Прочитать состояние из директории справочников.
   */
  private synchronized void loadReferences() {
    LOG.info("====================================================================================");
    LOG.info("Try to read references");

    // The revision is read before the version because a revision mismatch discards the stored
    // version.
    String revision = readRevision();
    LOG.info("References stored by revision: {}, current revision: {}", revision, BuildInfo.getRevision());

    PointRequestBuilder b = new PointRequestBuilder();

    { // バージョン
      long version = readVersion();
      LOG.info("Version: {}", version);
      // Any change of build revision resets the version to 0. A missing _revision file reads as
      // "-", which counts as a change unless the build revision is also "-". For example, a stored
      // version of 17 with a different revision yields version 0 in the built DTO.
      if (!Objects.equals(revision, BuildInfo.getRevision())) {
        LOG.info("Software revision has changed, reset ref version");
        version = 0;
      }
      b.withVersion(version);
    }

    { // 組織情報
      // Each block below follows one pattern: a missing, unreadable or malformed file gives null,
      // which is logged and leaves that builder field unset, so one bad file never stops the
      // others from loading. A class without a usable @Operation annotation, however, throws out
      // of this method.
      OrganizationDto v = loadReference(OrganizationDto.class);
      LOG.info("Organization: {}", v);
      if (v != null) {
        b.withOrganization(v);
      }
    }

    { // 更新設定
      UpdateProfileDto v = loadReference(UpdateProfileDto.class);
      LOG.info("Update profile: {}", v);
      if (v != null) {
        b.withUpdateProfile(v);
      }
    }

    { // 販売機
      PointDto v = loadReference(PointDto.class);
      LOG.info("Point: {}", v);
      if (v != null) {
        b.withPoint(v);
      }
    }

    { // サポート
      SupportDto v = loadReference(SupportDto.class);
      LOG.info("Support: {}", v);
      if (v != null) {
        b.withSupport(v);
      }
    }

    { // SSH鍵
      SshKeysDto v = loadReference(SshKeysDto.class);
      LOG.info("Ssh keys info: {}", v);
      if (v != null) {
        b.withSshKeys(v);
      }
    }

    { // 販売機担当者
      PointPersons v = loadReference(PointPersons.class);
      LOG.info("Persons: {}", v);
      if (v != null) {
        b.withPointPersons(v);
      }
    }

    { // レジUI
      RegistratorMenuDto v = loadReference(RegistratorMenuDto.class);
      LOG.info("Registrator menu profile: {}", v);
      if (v != null) {
        b.withRegistratorMenu(v);
      }
    }

    { // ロッカーのモデル
      PostamatModel v = loadReference(PostamatModel.class);
      LOG.info("Postamat model: {}", v);
      if (v != null) {
        b.withPostamatModel(v);
      }
    }
    { // ロッカー用設定
      PostamatProfile v = loadReference(PostamatProfile.class);
      LOG.info("Postamat profile: {}", v);
      if (v != null) {
        b.withPostamatProfile(v);
      }
    }
    { // ロッカーの故障セル
      PostamatBrokenCells v = loadReference(PostamatBrokenCells.class);
      LOG.info("Postamat broken cells: {}", v);
      if (v != null) {
        b.withPostamatBrokenCells(v);
      }
    }
    { // ロッカーの稼働状態
      PostamatCellsStateDto v = loadReference(PostamatCellsStateDto.class);
      LOG.info("Postamat cells state: {}", v);
      if (v != null) {
        b.withPostamatCellsState(v);
      }
    }

    { // クライアント操作
      PostamatClientOperationsDto v = loadReference(PostamatClientOperationsDto.class);
      LOG.info("Postamat client operations: {}", v);
      if (v != null) {
        b.withPostamatClientOperations(v);
      }
    }

    { // クーリエ操作
      CourierOperations v = loadReference(CourierOperations.class);
      LOG.info("Postamat courier operations: {}", v);
      if (v != null) {
        b.withPostamatCourierOperations(v);
      }
    }

    {
      // CourierOperations is also the type of the block above, so its annotation would point at
      // the same file. The explicit file name keeps the extract operations separate and matches
      // the name written in updateReferences.
      CourierOperations v =
        loadReferenceFrom(CourierOperations.class, "postamatCourierExtractOperations.json");
      LOG.info("Postamat courier extract operations: {}", v);
      if (v != null) {
        b.withPostamatCourierExtractOperations(v);
      }
    }

    {
      PostamatAccessCourier v = loadReference(PostamatAccessCourier.class);
      LOG.info("Postamat courier pincodes: {}", v);
      if (v != null) {
        b.withPostamatAccessCourierPinCodes(v);
      }
    }
    {
      CellPinCodes v = loadReference(CellPinCodes.class);
      LOG.info("Cell pincodes: {}", v);
      if (v != null) {
        b.withCellPinCodes(v);
      }
    }

    { // ロッカーからの出庫
      PostamatClientSaleOrIssueOperationsDto v = loadReference(PostamatClientSaleOrIssueOperationsDto.class);
      LOG.info("Postamat sale or issue: {}", v);
      if (v != null) {
        b.withPostamatClientSaleOrIssueOperations(v);
      }
    }

    {
      AdPlayerDto v = loadReference(AdPlayerDto.class);
      LOG.info("Ad player configuration: {}", v);
      if (v != null) {
        b.withAdPlayer(v);
      }
    }
    { // 広告プレイリスト
      AdPlaylistsDto v = loadReference(AdPlaylistsDto.class);
      LOG.info("Postamat playlists: {}", v);
      if (v != null) {
        b.withAdPlaylists(v);
      }
    }
    { // ショーケース
      ShowcaseDto v = loadReference(ShowcaseDto.class);
      LOG.info("Showcase: {}", v);
      if (v != null) {
        b.withShowcase(v);
      }
    }
    {
      SelfCheckoutProfile v = loadReference(SelfCheckoutProfile.class);
      LOG.info("Self options: {}", v);
      if (v != null) {
        b.withSelfCheckoutProfile(v);
      }
    }
    {
      KioskMenu v = loadReference(KioskMenu.class);
      LOG.info("Kiosk menu: {}", v);
      if (v != null) {
        b.withKioskMenu(v);
      }
    }
    {
      TradeScalesProfileDto v = loadReference(TradeScalesProfileDto.class);
      LOG.info("Trade scales profile: {}", v);
      if (v != null) {
        b.withTradeScalesProfile(v);
      }
    }
    { // 条件プロファイル
      ConditionalProfile v = loadReference(ConditionalProfile.class);
      LOG.info("Conditional profile: {}", v);
      if (v != null) {
        b.withConditionalProfile(v);
      }
    }
    {
      PaymentInstrumentsDto v = loadReference(PaymentInstrumentsDto.class);
      LOG.info("Payment instruments: {}", v);
      if (v != null) {
        b.withPaymentInstruments(v);
      }
    }

    // The snapshot is published only after every file has been tried.
    references = b.build();
  }

  /**
   * Precondition: update is non-null. Only the parts the update carries are applied; every other
   * field keeps its current value, because the builder is seeded with the current snapshot.
   */
  synchronized void updateReferences(ReferencesDto update) {
    LOG.info("====================================================================================");
    LOG.info("New references: {}", update);
    boolean requireRestart = false;

    // getReferences loads from disk first if nothing was loaded yet, so an update arriving before
    // any read still merges with the stored data.
    PointRequestBuilder b = new PointRequestBuilder(getReferences());

    if (update.getOrganization() != null) { // 組織情報
      LOG.info("New organization: {}", update.getOrganization());
      b.withOrganization(update.getOrganization());
      // Each applied part is also written to its file. A failed write is only logged, so memory
      // and disk can then differ until the next update.
      saveReference(update.getOrganization());
    }

    if (update.getUpdateProfile() != null) { // 更新設定
      LOG.info("New update profile: {}", update.getUpdateProfile());
      b.withUpdateProfile(update.getUpdateProfile());
      saveReference(update.getUpdateProfile());
      LOG.info("Set 'need-restart' flag");
      // A change of update profile is the only case that requests a restart. The restart itself
      // waits until the new snapshot and files are written.
      requireRestart = true;
    }

    if (update.getPoint() != null) { // 販売機
      PointDto v = update.getPoint();
      LOG.info("New point: {}", v);
      // The time zone is checked before the point is stored; it only schedules work and never
      // blocks the update.
      applyTimezone(v);
      b.withPoint(v);
      saveReference(v);
      // The point type is also written as plain text to _type, beside the point's JSON file.
      writePointType(v);
    }

    { // openvpn
      // The VPN config is not part of the builder; it is only written to its own file, and null or
      // empty text is ignored.
      if (update.getOpenVpnConfig() != null && !update.getOpenVpnConfig().isEmpty()) {
        storeVpnConfig(update.getOpenVpnConfig());
      }
    }

    if (update.getSupport() != null) { // サポート
      LOG.info("New support: {}", update.getSupport());
      b.withSupport(update.getSupport());
      saveReference(update.getSupport());
    }

    if (update.getSshKeys() != null) { // SSH鍵の設定
      LOG.info("New ssh keys: {}", update.getSshKeys());
      // authorized_keys is rewritten before the reference is saved. If that write fails, the keys
      // are still kept in memory and in their JSON file.
      storeSshKeys(update.getSshKeys());

      b.withSshKeys(update.getSshKeys());
      saveReference(update.getSshKeys());
    }

    if (update.getPointPersons() != null) { // 販売機担当者
      LOG.info("New points person: {}", update.getPointPersons());
      b.withPointPersons(update.getPointPersons());
      saveReference(update.getPointPersons());
    }

    if (update.getRegistratorMenuProfileDto() != null) { // レジメニュー
      LOG.info("New registrator menu profile: {}", update.getRegistratorMenuProfileDto());
      b.withRegistratorMenu(update.getRegistratorMenuProfileDto());
      saveReference(update.getRegistratorMenuProfileDto());
    }

    if (update.getPostamatProfile() != null) { // ロッカー用設定
      LOG.info("New postamat profile: {}", update.getPostamatProfile());
      b.withPostamatProfile(update.getPostamatProfile());
      saveReference(update.getPostamatProfile());
    }

    if (update.getPostamatModel() != null) { // ロッカーのモデル
      LOG.info("New postamat model: {}", update.getPostamatModel());
      b.withPostamatModel(update.getPostamatModel());
      saveReference(update.getPostamatModel());
    }
    if (update.getPostamatBrokenCells() != null) { // ロッカーの故障セル
      LOG.info("New postamat broken cells: {}", update.getPostamatBrokenCells());
      b.withPostamatBrokenCells(update.getPostamatBrokenCells());
      saveReference(update.getPostamatBrokenCells());
    }
    if (update.getPostamatCellsState() != null) { // ロッカーの稼働状態
      LOG.info("New postamat cells state: {}", update.getPostamatCellsState());
      b.withPostamatCellsState(update.getPostamatCellsState());
      saveReference(update.getPostamatCellsState());
    }

    if (update.getPostamatClientOperations() != null) {
      LOG.info("New postamat client operations: {}", update.getPostamatClientOperations());
      b.withPostamatClientOperations(update.getPostamatClientOperations());
      saveReference(update.getPostamatClientOperations());
    }

    if (update.getPostamatCourierOperations() != null) { // クーリエ操作
      LOG.info("New postamat courier operations: {}", update.getPostamatCourierOperations());
      b.withPostamatCourierOperations(update.getPostamatCourierOperations());
      saveReference(update.getPostamatCourierOperations());
    }

    { // ロッカーからの出庫
      if (update.getPostamatCourierExtractOperations() != null) {
        LOG.info(
          "New postamat extract courier operations: {}", update.getPostamatCourierExtractOperations());
        b.withPostamatCourierExtractOperations(update.getPostamatCourierExtractOperations());
        // Written under the fixed name that loadReferences reads back, not under the annotation
        // name of CourierOperations.
        writeReferenceFile(
          update.getPostamatCourierExtractOperations(),
          "postamatCourierExtractOperations.json"
        );
      }
    }

    if (update.getPostamatAccessCourierPinCodes() != null) { // クーリエのPINコード
      LOG.info("New postamat courier pincodes: {}", update.getPostamatAccessCourierPinCodes());
      b.withPostamatAccessCourierPinCodes(update.getPostamatAccessCourierPinCodes());
      saveReference(update.getPostamatAccessCourierPinCodes());
    }

    if (update.getCellPinCodes() != null) {
      LOG.info("New cell pincodes: {}", update.getCellPinCodes());
      b.withCellPinCodes(update.getCellPinCodes());
      saveReference(update.getCellPinCodes());
    }

    if (update.getPostamatClientSaleOrIssueOperations() != null) { // ロッカーからの出庫
      LOG.info(
        "New postamat sale or issue: {}", update.getPostamatClientSaleOrIssueOperations());
      b.withPostamatClientSaleOrIssueOperations(update.getPostamatClientSaleOrIssueOperations());
      saveReference(update.getPostamatClientSaleOrIssueOperations());
    }

    if (update.getAdPlayer() != null) {
      LOG.info("New ad player configuration: {}", update.getAdPlayer());
      b.withAdPlayer(update.getAdPlayer());
      saveReference(update.getAdPlayer());
    }

    if (update.getAdPlaylists() != null) {
      LOG.info("New ad playlists: {}", update.getAdPlaylists());
      b.withAdPlaylists(update.getAdPlaylists());
      saveReference(update.getAdPlaylists());
    }

    if (update.getSelfCheckoutShowcase() != null) {
      LOG.info("New showcase: {}", update.getSelfCheckoutShowcase());
      b.withShowcase(update.getSelfCheckoutShowcase());
      saveReference(update.getSelfCheckoutShowcase());
    }

    { // showcase list is only stored, not added to the builder
      Object showcase = update.getSelfCheckoutShowcaseList();
      if (showcase != null) {
        LOG.info("New showcase list: {}", showcase);
        saveReference(showcase);
      }
    }

    if (update.getSelfCheckoutProfile() != null) {
      LOG.info("New self options: {}", update.getSelfCheckoutProfile());
      b.withSelfCheckoutProfile(update.getSelfCheckoutProfile());
      saveReference(update.getSelfCheckoutProfile());
    }

    if (update.getKioskMenu() != null) {
      LOG.info("New kiosk menu: {}", update.getKioskMenu());
      b.withKioskMenu(update.getKioskMenu());
      saveReference(update.getKioskMenu());
    }

    if (update.getTradeScalesProfile() != null) {
      LOG.info("New trade scales profile: {}", update.getTradeScalesProfile());
      b.withTradeScalesProfile(update.getTradeScalesProfile());
      saveReference(update.getTradeScalesProfile());
    }

    if (update.getConditionalProfile() != null) {
      LOG.info("New conditional profile: {}", update.getConditionalProfile());
      b.withConditionalProfile(update.getConditionalProfile());
      saveReference(update.getConditionalProfile());
    }
    if (update.getPaymentInstruments() != null) {
      LOG.info("New payment instruments: {}", update.getPaymentInstruments());
      b.withPaymentInstruments(update.getPaymentInstruments());
      saveReference(update.getPaymentInstruments());
    }

    LOG.info("Version: {}", update.getVersion());
    // Version and revision are written on every update, even one carrying no parts, so the next
    // load keeps this version under the same build.
    b.withVersion(update.getVersion());
    writeVersion(update.getVersion());

    LOG.info("Revision: {}", BuildInfo.getRevision());
    writeRevision(BuildInfo.getRevision());
    LOG.info("Done!\n");

    // Replaced before the restart request, so the in-memory state matches what was just written.
    references = b.build();

    if (requireRestart) {
      LOG.info("Need restart");
      Services.getReboot().stop(
        new ExitAction(ExitCode.RESTART_SOFTWARE, ActionCause.REFERENCES)
      );
    } else {
      // Without a restart, a new ad player config makes the updater retry with zero delay; when a
      // restart is requested this call is skipped.
      if (update.getAdPlayer() != null) {
        ObvarelUpdater.retryAfter(0);
      }
    }
  }

  private void applyTimezone(PointDto point) {
    // Skips when the point has no address, no time zone, or an empty one.
    if (
      point.getAddress() == null
        || point.getAddress().getTimezone() == null
        || point.getAddress().getTimezone().isEmpty()
    ) {
      return;
    }

    String tzId = point.getAddress().getTimezone();
    // The same id as last time means there is nothing to do.
    if (tzId.equals(timezone)) {
      return;
    }
    // Recorded before the offset check, so a mismatch schedules the checker once per distinct id,
    // not on every update.
    timezone = tzId;

    // For an unrecognized id, TimeZone.getTimeZone returns GMT, and its raw offset of 0 is what
    // gets compared.
    TimeZone serverTimeZone = TimeZone.getTimeZone(tzId);
    LOG.info("Check timezone");
    LOG.info("Server timezone: {}, offset={}", serverTimeZone.getID(), serverTimeZone.getRawOffset());
    TimeZone defaultTimeZone = TimeZone.getDefault();
    LOG.info("Local timezone: {}, offset={}", defaultTimeZone.getID(), defaultTimeZone.getRawOffset());
    // Only raw offsets are compared, so daylight saving is ignored. For example, a server id with
    // a raw offset of 10800000 ms against a local zone with 0 differ, and a TimeZoneChecker for
    // the server id is scheduled to run once after 60 seconds when the config allows it.
    if (serverTimeZone.getRawOffset() != defaultTimeZone.getRawOffset()) {
      if (AppConfig.isTimezoneCheckEnabled()) {
        LOG.info("Add timezone correction task");
        Services.getAppRunner().schedule(new TimeZoneChecker(tzId), 60, TimeUnit.SECONDS);
        LOG.info("Done!");
      } else {
        LOG.info("Skip timezone correction");
      }
    } else {
      LOG.info("Correct timezone is used. Done!");
    }
  }

  private void storeSshKeys(SshKeysDto sshKeys) {
    File file = FileUtils2.getUserFile(".ssh", "authorized_keys");
    // Requires more than 1,000,000 bytes free on the parent directory's partition.
    // File.getFreeSpace returns 0 when the path names no partition, which also lands in the error
    // branch.
    if (file.getParentFile().getFreeSpace() > 1000000) {
      LOG.info("Store new keys into: {}", file.getAbsolutePath());
      // Overwrites the whole file as UTF-8 with one key per line, each followed by a newline.
      try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
        for (String key : sshKeys.getKeys()) {
          fw.write(key + "\n");
        }
      } catch (IOException e) {
        LOG.error("Error on generate " + file.getAbsolutePath(), e);
        ErrorTracker.logException(e);
      }
    } else {
      String msg = "Can't save `authorized_keys`. Not enough free disk space";
      ErrorTracker.logError(msg);
    }
  }

  private void storeVpnConfig(String openVpnConfig) {
    File file = FileUtils2.getFile("openvpn", "torteza.conf");

    // Starts empty so that a missing, empty or unreadable current file always counts as different
    // from the non-empty new config.
    String current = "";
    try {
      if (file.exists() && file.length() > 0) {
        current = FileUtils2.readText(file);
      }
    } catch (IOException e) {
      LOG.error("Error on read current config", e);
    }

    // Only a change triggers a rewrite and a restart, so repeated updates with the same config
    // leave the running VPN alone.
    if (!current.equals(openVpnConfig)) {
      LOG.info("Store new config into: {}", file.getAbsolutePath());
      try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8)) {
        fw.write(openVpnConfig);
      } catch (IOException e) {
        LOG.error("Error on generate " + file.getAbsolutePath(), e);
        ErrorTracker.logException(e);
      }

      // The restart is attempted even if the write above failed; a failed restart is logged and
      // tracked but not retried.
      if (VpnService.isAvailable()) {
        try {
          LOG.info("Try to restart openvpn");
          VpnService.restartOpenvpn();
          LOG.info("Success!");
        } catch (VpnServiceException e) {
          LOG.info("Error on restart", e);
          ErrorTracker.logException(e);
        }
      }
    } else {
      LOG.info("Config is same, skip");
    }
  }

  /**
   * Прочитать json из файла, имя которого задано аннотацией класса.
   *
   */
  private <T> T loadReference(Class<T> clazz) {
    // The file name comes from the class's @Operation name; see referenceFileName for the
    // exceptions it can throw.
    return loadReferenceFrom(clazz, referenceFileName(clazz));
  }

  /**
   * Turns every ReferencesLoadError into null, so callers can treat a missing or broken file as an
   * absent part.
   */
  private <T> T loadReferenceFrom(Class<T> clazz, String fileName) {
    try {
      T data = parseReferenceFile(fileName, clazz);
      LOG.info("Success");
      return data;
    } catch (ReferencesLoadError e) {
      LOG.error("Error on load from file: {}", e.getMessage());
      return null;
    }
  }

  private void saveReference(Object data) {
    // Uses the runtime class of data, so the file name follows the object actually passed, not the
    // declared return type of the getter.
    writeReferenceFile(data, referenceFileName(data.getClass()));
  }

  private void writeReferenceFile(Object data, String fileName) {
    LOG.info("Update: '{}'", fileName);
    // The whole file is replaced with fresh JSON. An IOException is logged and swallowed, leaving
    // the file as the failed write left it.
    File file = resolveFile(fileName);
    try {
      String json = this.json.toJson(data);
      FileUtils.write(file, json, StandardCharsets.UTF_8);
    } catch (IOException e) {
      LOG.error("Error on write data", e);
    }
  }

  private static <T> String referenceFileName(Class<T> clazz) {
    // Derives the file name from the @Operation annotation: a name of x becomes x.json. A missing
    // annotation or an empty name throws IllegalArgumentException, which neither the load path nor
    // the save path catches.
    Operation annotation = clazz.getAnnotation(Operation.class);
    if (annotation == null) {
      throw new IllegalArgumentException("Class '" + clazz + "' has no reference annotation");
    }

    String name = annotation.name();
    if (name == null || name.isEmpty()) {
      throw new IllegalArgumentException("Class '" + clazz + "' has wrong reference annotation");
    }
    return name + ".json";
  }

  /**
   * Загрузить данные из файла. Результат соответствует переданному типу.
   *
   * @throws ReferencesLoadError ошибка работы или разбора json файла
   */
  private <T> T parseReferenceFile(String fileName, Class<T> type) throws ReferencesLoadError {
    File file = resolveFile(fileName);

    // canRead is false both for a missing file and for one without read permission; both cases are
    // reported as not existing.
    if (!file.canRead()) {
      throw new ReferencesLoadError("File '" + file.getAbsolutePath() + "' is not exist");
    }

    T data;
    try {
      // Read and parse failures are wrapped, so the caller sees only ReferencesLoadError.
      String text = FileUtils2.readText(file, StandardCharsets.UTF_8);
      data = json.fromJson(text, type);
    } catch (IOException | JsonSyntaxException e) {
      throw new ReferencesLoadError(e);
    }

    return data;
  }

  private long readVersion() {
    // _version holds a single long in Java serialization format; a missing or corrupt file yields
    // 0.
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(resolveFile("_version")))) {
      return ois.readLong();
    } catch (IOException | ClassCastException e) {
      return 0L;
    }
  }

  private void writeVersion(long version) {
    // Counterpart of readVersion: it replaces _version with one serialized long.
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(resolveFile("_version")))) {
      oos.writeLong(version);
    } catch (IOException | ClassCastException e) {
      LOG.error("Error on update version", e);
    }
  }

  private String readRevision() {
    // _revision holds one serialized object; anything other than a String, or any read failure,
    // yields "-".
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(resolveFile("_revision")))) {
      Object value = ois.readObject();
      if (value instanceof String) {
        return (String) value;
      }
    } catch (IOException | ClassNotFoundException | ClassCastException e) {
      // skip
    }
    return "-";
  }

  private void writeRevision(String revision) {
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(resolveFile("_revision")))) {
      // Stores the build revision so that loadReferences can tell whether the saved version
      // belongs to the running build.
      oos.writeObject(revision);
    } catch (IOException | ClassCastException e) {
      LOG.error("Error on update version", e);
    }
  }

  private void writePointType(PointDto point) {
    // Unlike _version and _revision, _type is plain UTF-8 text: a point type of 3 is written as
    // the single character 3.
    try (FileOutputStream fos = new FileOutputStream(resolveFile("_type"))) {
      fos.write(Integer.toString(point.getPointType()).getBytes(StandardCharsets.UTF_8));
    } catch (IOException | ClassCastException e) {
      LOG.error("Error on update point type", e);
    }
  }

  private File resolveFile(String fileName) {
    // Every name resolves directly inside the storage directory, with no subfolders.
    return new File(directory, fileName);
  }
}
