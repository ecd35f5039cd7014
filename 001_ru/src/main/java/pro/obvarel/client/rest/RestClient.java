/*
 * Sends a point's requests over HTTP to a list of servers, with JSON bodies and replies, and fails
 * over from one server to the next. Each public endpoint method chooses an HTTP method and a path,
 * then passes through a small helper chain (sendGet, sendPut, sendPostBody, sendFile) into
 * sendWithFailover. sendWithFailover orders the servers by error count and calls sendToServer on
 * each one until one of them returns a result. sendToServer serializes the entity, runs
 * executeHttp, parses the body and reports timing and errors to the base class. executeHttp adds
 * the headers, checks the origin header and forwards the state and reference-version headers. The
 * per-server error counts in serverErrors are the mutable state this class keeps, and every
 * request made through one instance shares them.
 */
package pro.obvarel.client.rest;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pro.obvarel.client.ProxySettings;
import pro.obvarel.client.ServerAddress;
import pro.obvarel.client.exception.ObvarelServiceException;
import pro.obvarel.client.impl.AbstractClient;
import pro.obvarel.client.rest.http.HttpClient;
import pro.obvarel.client.rest.http.HttpMethods;
import pro.obvarel.client.rest.http.HttpResponse;
import pro.obvarel.json.JsonSyntaxException;
import pro.obvarel.model.DataPacket;
import pro.obvarel.model.ServerResult;
import pro.obvarel.model.command.dto.CommandResultDto;
import pro.obvarel.model.encashment.EncashmentDto;
import pro.obvarel.model.pacs.cell.PacsCellOpenRequestDto;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model.point.info.PointEvent;
import pro.obvarel.model.point.info.SoftwareVersion;
import pro.obvarel.model.point.info.SystemInfo;
import pro.obvarel.model.point.status.GuiStatus;
import pro.obvarel.model.point.status.SensorTemp;
import pro.obvarel.model.point.network.NetworkDevices;
import pro.obvarel.model.point.upload.UploadCommandFile;
import pro.obvarel.model.point.upload.UploadFile;
import pro.obvarel.model.point.postamat.ClientBoxOpening;
import pro.obvarel.model.point.postamat.CourierBoxOpening;
import pro.obvarel.model.point.postamat.PostamatSession;
import pro.obvarel.model.point.postamat.cell.MarkRpoInCellAsLost;
import pro.obvarel.model.point.postamat.rent.action.RentCourierAction;
import pro.obvarel.model.point.postamat.rent.action.RentClientAction;
import pro.obvarel.model.point.postamat.dto.ExtractClientRateDto;
import pro.obvarel.model.point.postamat.dto.ReportBadCellDto;
import pro.obvarel.model.point.postamat.operation.dto.PostamatClientOperationDto;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadBoxes;
import pro.obvarel.model.point.postamat.courier.operation.load.CourierLoadOperation;
import pro.obvarel.model.point.postamat.delivery.DeliveryCellExtraction;
import pro.obvarel.model.point.postamat.delivery.FormOrder;
import pro.obvarel.model.point.postamat.delivery.PostamatDeliveryOrderPayment;
import pro.obvarel.model.point.postamat.inventory.tracking.InventoryTracking;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageExtension;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperation;
import pro.obvarel.model.point.postamat.luggage.storage.PaidStorageOperationAction;
import pro.obvarel.model.sale.CancelPaymentDto;
import pro.obvarel.model.sale.PointDeviceDocumentDto;
import pro.obvarel.model2.sale.SaleDto;
import pro.obvarel.model2.sale.loyalty.LoyaltyOperationDto;
import pro.obvarel.model2.sale.payment.ext.ExtPaymentOperationsDto;
import pro.obvarel.model2.sale.payment.sbp.SbpOperationDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpInitResponseDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusRequestDto;
import pro.obvarel.model2.sale.payment.sbp.api.SbpStatusResponseDto;

import ru.ralriro.model.hardware.DeviceInfo;
import ru.ralriro.model.hardware.DeviceState;
import ru.ralriro.model.locker.controller.ControllerLinesState;
import ru.ralriro.model.locker.controller.ControllerState;

/**
 * Клиент для связи с v2-эндпоинтами сервисов Obvarel
 */
public class RestClient extends AbstractClient {
	private static final Logger logger = LoggerFactory.getLogger(RestClient.class);

	/**
	 * Sent as the Obvarel-Point-Id header on every request.
	 */
	private final int pointId;
	/**
	 * The constructor checks that it lies in 45..180, and it is only passed to the HttpClient,
	 * whose code defines its unit.
	 */
	private final int timeout;
	/**
	 * Sent as the Obvarel-Api-Key header and replaced by *** in the request log.
	 */
	private final String apiKey;
	/**
	 * Turns a null entity into an empty string rather than JSON null, so GET and file requests
	 * still pass an empty body string down to executeHttp.
	 */
	private final JsonConverter converter;
	private final HttpClient httpClient;
	/**
	 * Read on every request for the Obvarel-Reference-Version header, and once per fetchReferences
	 * call for the version query parameter.
	 */
	private final Supplier<Long> referenceVersionSupplier;
	/**
	 * May be null. When it is null, or the value it supplies is null, the Obvarel-Instance-Id
	 * header is left out.
	 */
	private final Supplier<String> instanceIdSupplier;

	/**
	 * Error count per server, kept in the order of the constructor's list. Each count starts at 0,
	 * goes up by one on each failed attempt and is set to the current minimum on success. No key
	 * is added or removed after construction.
	 */
	private final Map<ServerAddress, Long> serverErrors;

	/**
	 * Rest клиент Obvarel
	 *
	 * @param pointId                 идентификатор точки
	 * @param serverAddressesList     адреса серверов
	 * @param timeout                 таймаут соединения
	 * @param apiKey                  ключ доступа
	 * @param referenceVersionSupplier - поставщик актуальной версии справочников
	 */
	public RestClient(int pointId, List<ServerAddress> serverAddressesList,
	                  int timeout, ProxySettings proxySettings, String apiKey,
	                  Supplier<Long> referenceVersionSupplier, Supplier<String> instanceIdSupplier) {
		// At least one server is required, because getMinErrorCount calls get on the minimum and
		// would fail on an empty map.
		if (serverAddressesList == null || serverAddressesList.isEmpty()) {
			throw new IllegalArgumentException("Servers is not set");
		}
		if (apiKey == null) {
			throw new IllegalArgumentException("Api key is not set");
		}
		// Both bounds are inclusive: 45 and 180 pass, while 44 and 181 are rejected.
		if (timeout < 45 || timeout > 180) {
			throw new IllegalArgumentException("Connection timeout must be in range [45..180]");
		}
		if (referenceVersionSupplier == null) {
			throw new IllegalArgumentException("Version supplier is not set");
		}

		this.pointId = pointId;
		// Duplicate addresses (by equals) collapse into one entry at the position of the first.
		// LinkedHashMap keeps the list order, which later settles ties between servers with equal
		// error counts.
		serverErrors = serverAddressesList.stream().collect(Collectors.toMap(
		                                                          Function.identity(),
		                                                          x -> 0L,
		                                                          (first, second) -> first,
		                                                          LinkedHashMap::new));
		this.timeout = timeout;
		this.apiKey = apiKey;
		this.converter = new JsonConverter();
		this.httpClient = new HttpClient(this.timeout, proxySettings);
		this.referenceVersionSupplier = referenceVersionSupplier;
		this.instanceIdSupplier = instanceIdSupplier;
	}

	@Override
	public ServerResult<Void> ping() throws ObvarelServiceException {
		// Uses GET with no query parameters. This path is not one of the two that executeHttp
		// exempts from the Obvarel-Origin check, so a reply without that header counts as a
		// failure.
		return sendWithoutBody("/v2/auth/online/common/check", Void.class);
	}

	@Override
	public ServerResult<ReferencesDto> fetchReferences() throws ObvarelServiceException {
		Map<String, String> params = new HashMap<>();
		// Sends the version the point holds right now, as returned by the supplier.
		params.put("version", String.valueOf(referenceVersionSupplier.get()));
		ServerResult<ReferencesDto> response = sendGet("/v2/auth/online/common/references/profile",
		                                               params,
		                                               ReferencesDto.class);
		// On success, the version inside the returned data is pushed to the base class. This comes
		// on top of any version already taken from the response header in executeHttp.
		if (response.isSuccess()) {
			notifyReferenceVersion(response.getData().getVersion());
		}
		return response;
	}

	@Override
	public ServerResult<PostamatClientOperationDto> findOperationByCode(
			String pinCode) throws ObvarelServiceException {
		Map<String, String> params = new HashMap<>();
		// The code is passed unchanged to HttpClient as the pincode parameter.
		params.put("pincode", pinCode);
		return sendGet("/v2/auth/online/postamat/client/orders/get-by/pincode",
		               params,
		               PostamatClientOperationDto.class);
	}

	@Override
	public ServerResult<Void> sendSystemInfo(DataPacket<SystemInfo> dto) throws ObvarelServiceException {
		// Most offline endpoints below follow this pattern: the DataPacket is serialized as the
		// JSON body of a PUT, and a 200 reply is read as Void.
		return sendPut("/v2/auth/offline/common/point/system-info", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendSoftwareVersion(DataPacket<SoftwareVersion> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/software-version", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendNetworkDevices(DataPacket<NetworkDevices> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/network-interface", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendDeviceInfo(DataPacket<DeviceInfo> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/device-info", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendDeviceState(DataPacket<DeviceState> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/device-state", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendEvent(DataPacket<PointEvent> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/event", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendSale(DataPacket<SaleDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/sale/add", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPointDeviceDocument(DataPacket<PointDeviceDocumentDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/document/add", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCancelPayment(DataPacket<CancelPaymentDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/payment/cancel", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendExtPaymentOperations(DataPacket<ExtPaymentOperationsDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/payment/instrument/rollback", dto, Void.class);
	}
	@Override
	public ServerResult<Void> sendGuiStatus(DataPacket<GuiStatus> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/gui-status", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendTerminalState(DataPacket<SensorTemp> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/sensor-temp", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCommandResult(DataPacket<CommandResultDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/common/point/command-status", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPacsCellOpenRequest(DataPacket<PacsCellOpenRequestDto> dto) throws ObvarelServiceException {
		// Unlike most offline endpoints, this one is sent as POST rather than PUT.
		return sendPostBody("/v2/auth/offline/pacs/postamat/cells/action", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendControllerState(DataPacket<ControllerState> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/controller-state", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendControllerLinesState(DataPacket<ControllerLinesState> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/controller-lines-state", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendClientGiveBoxes(DataPacket<ClientBoxOpening> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/client/give-boxes", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendExtractClientRate(DataPacket<ExtractClientRateDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/client/extract/rate", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendDeliveryCellExtraction(DataPacket<DeliveryCellExtraction> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/client/extract/by-pin-code", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCourierGiveBoxes(DataPacket<CourierBoxOpening> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/courier/give-boxes", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendDeliveryOrderPayment(DataPacket<PostamatDeliveryOrderPayment> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/payment/save", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendOpenSession(DataPacket<PostamatSession> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/session/create", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCloseSession(DataPacket<UUID> uuid) throws ObvarelServiceException {
		// The session UUID travels inside a DataPacket, so it is serialized like any other packet
		// payload.
		return sendPut("/v2/auth/offline/postamat/session/complete", uuid, Void.class);
	}

	@Override
	public ServerResult<Void> sendFormOrder(DataPacket<FormOrder> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/order/create/by-form", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCourierLoadBoxes(DataPacket<CourierLoadBoxes> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/courier/load/boxes", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCourierLoadOperation(DataPacket<CourierLoadOperation> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/courier/load/operation", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendCourierLostShipments(DataPacket<CourierLoadOperation> dto) throws ObvarelServiceException {
		// Takes the same CourierLoadOperation payload type as sendCourierLoadOperation but goes to
		// a different path.
		return sendPut("/v2/auth/offline/postamat/courier/extract/forgotten", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendMarkRpoInCellAsLost(DataPacket<MarkRpoInCellAsLost> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/courier/extract/lost", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendReportBadCell(DataPacket<ReportBadCellDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/cell-report", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendInventoryTracking(DataPacket<InventoryTracking> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/postamat/inventory/tracking", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPaidStorageOperation(DataPacket<PaidStorageOperation> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/luggage/operation/add", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPaidStorageExtension(DataPacket<PaidStorageExtension> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/luggage/operation/extension", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPaidStorageOperationAction(DataPacket<PaidStorageOperationAction> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/luggage/operation/action", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendRentClientAction(DataPacket<RentClientAction> dto) throws ObvarelServiceException {
		// Sent as POST with a JSON body, like the courier variant below it.
		return sendPostBody("/v2/auth/offline/rent/simple/add-client-action", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendRentCourierAction(DataPacket<RentCourierAction> dto) throws ObvarelServiceException {
		return sendPostBody("/v2/auth/offline/rent/simple/add-courier-action", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendPointOperation(UploadCommandFile file) throws ObvarelServiceException {
		// Uploaded through HttpClient.postFile with no JSON body. The command id goes into the
		// idCommandQueue parameter, so command id 42 becomes idCommandQueue=42.
		return sendFile("/v2/auth/online/file/upload/command-file",
		                file,
		                Collections.singletonMap("idCommandQueue", String.valueOf(
				                file.getCommandId())),
		                Void.class);
	}

	@Override
	public ServerResult<SbpInitResponseDto> initSbpPayment(SbpInitRequestDto request) throws ObvarelServiceException {
		// The request object is sent as it is, without a DataPacket wrapper, and a 200 body is
		// parsed into SbpInitResponseDto.
		return sendPut("/v2/auth/online/sbp/init", request, SbpInitResponseDto.class);
	}

	@Override
	public ServerResult<SbpStatusResponseDto> getSbpStatus(SbpStatusRequestDto request) throws ObvarelServiceException {
		// POST with a JSON body; the status is read from the 200 body.
		return sendPostBody("/v2/auth/online/sbp/check-state", request, SbpStatusResponseDto.class);
	}

	@Override
	public ServerResult<Void> sendPaymentCancelRequest(DataPacket<SbpOperationDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/sbp/cancel", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendEncashment(DataPacket<EncashmentDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/encashment/add", dto, Void.class);
	}

	@Override
	public ServerResult<Void> sendLoyaltyOperation(DataPacket<LoyaltyOperationDto> dto) throws ObvarelServiceException {
		return sendPut("/v2/auth/offline/loyalty/rollback", dto, Void.class);
	}

	/**
	 * The raw ServerResult return types let each public method assign the result to its own
	 * ServerResult<T>. The declared type parameter is not checked at runtime, and the payload
	 * class actually parsed comes only from dataType.
	 */
	private ServerResult sendWithoutBody(String path,
	                                     Class<?> dataType) throws ObvarelServiceException {
		return sendGet(path, null, dataType);
	}

	private ServerResult sendGet(String path, Map<String, String> params,
	                             Class<?> dataType) throws ObvarelServiceException {
		return sendWithFailover(path, HttpMethods.GET, null, null, params, dataType);
	}

	private ServerResult sendPut(String path, Object entity,
	                             Class<?> dataType) throws ObvarelServiceException {
		return sendPut(path, entity, null, dataType);
	}

	/**
	 * Protected overload that takes query parameters, so subclasses can call it; the other send
	 * helpers are private.
	 */
	protected ServerResult sendPut(String path, Object entity,
	                               Map<String, String> params,
	                               Class<?> dataType) throws ObvarelServiceException {
		return sendWithFailover(path, HttpMethods.PUT, entity, null, params, dataType);
	}

	private ServerResult sendPostBody(String path, Object entity,
	                                  Class<?> dataType) throws ObvarelServiceException {
		return sendPost(path, entity, null, dataType);
	}

	private ServerResult sendPost(String path, Object entity,
	                              Map<String, String> params,
	                              Class<?> dataType) throws ObvarelServiceException {
		return sendWithFailover(path, HttpMethods.POST, entity, null, params, dataType);
	}

	/**
	 * Files bypass the JSON converter. The entity is null, so the body string is empty, and the
	 * UploadFile goes to postFile.
	 */
	private ServerResult sendFile(String path, UploadFile file,
	                              Map<String, String> params,
	                              Class<?> dataType) throws ObvarelServiceException {

		return sendWithFailover(path, HttpMethods.FILE, null, file, params, dataType);
	}

	// Серверы перебираются по возрастанию числа ошибок до первого успешного ответа
	private ServerResult sendWithFailover(String path, HttpMethods method,
	                                      Object entity, UploadFile file,
	                                      Map<String, String> params,
	                                      Class<?> dataType) throws ObvarelServiceException {
		// The minimum is taken before any attempt, so a server that succeeds gets the count the
		// best server had when the call began. Example: counts A=3, B=1, C=2 give the order B, C,
		// A and a minimum of 1. If B fails it becomes 2, and if C then succeeds it is set to 1, so
		// the next call tries C first.
		long minErrorServerCount = getMinErrorCount();
		// Sorting works on a copy, so count changes during the loop do not reorder this attempt.
		// Equal counts keep the constructor's list order because the stream sort is stable.
		Map<ServerAddress, Long> sortedServers = getSortedServers();
		// Thrown only if no server is tried, which the non-empty map rules out; otherwise the last
		// server's exception is thrown.
		ObvarelServiceException exRes = new ObvarelServiceException("Servers list is empty");
		for (Map.Entry<ServerAddress, Long> server : sortedServers.entrySet()) {
			ServerAddress serverAddress = server.getKey();
			long serverErrorsCount = server.getValue();
			logger.info("Try to send request on another server: [server = '{}', error_count = '{}']", serverAddress.getUrl(), serverErrorsCount);
			try {
				// Any returned result ends failover and counts the server as valid, including an
				// error envelope on a non-200 status. Only a ObvarelServiceException moves on to
				// the next server.
				ServerResult res = sendToServer(serverAddress, path, method, entity, file, params, dataType);
				logger.info("Valid server : [server = '{}', old_error_count = '{}', new_error_count = '{}']", serverAddress.getUrl(), serverErrorsCount, minErrorServerCount);
				setErrorCount(serverAddress, minErrorServerCount);
				return res;
			} catch (ObvarelServiceException e) {
				logger.error("Server return error, next: [server = '{}']", serverAddress.getUrl());
				// Only the last failure is kept; earlier failures are logged by server but their
				// causes are dropped.
				exRes = e;
			}
		}
		// When every server fails, each one has had its count raised by one in sendToServer, so
		// their relative order carries into the next call.
		throw exRes;
	}

	private ServerResult sendToServer(ServerAddress serverInfo, String path,
	                                  HttpMethods method, Object entity, UploadFile file,
	                                  Map<String, String> params, Class<?> dataType)
			throws ObvarelServiceException {
		ServerResult result;
		logger.info("Send request on server: [server = '{}']", serverInfo.getUrl());
		// Serialized once per attempt. A null entity gives an empty string, which is still passed
		// to executeHttp and logged.
		String json = converter.toJson(entity);
		Date requestStartTime = new Date();
		try {
			RawResponse httpResponse =
					executeHttp(serverInfo, path, method, json, file, params);
			// A 200 body is the bare payload and is wrapped here; any other status carries a
			// ServerResult envelope with its own code.
			if (httpResponse.statusCode == 200) {
				result = new ServerResult<>(converter.fromJson(httpResponse.body, dataType));
			} else {
				result = converter.fromJson(httpResponse.body, ServerResult.class);
			}
			// A non-200 reply whose envelope has code 0 is turned into a failure, which marks the
			// server bad and moves on to the next one. A non-200 reply with a nonzero code is
			// returned as the result and ends failover.
			if (result.getCode() == 0 && httpResponse.statusCode != 200) {
				logger.error("Bad response: " + httpResponse.body);
				throw new ObvarelServiceException("Bad response: " + httpResponse.body);
			}
			long requestTime = new Date().getTime() - requestStartTime.getTime();
			// Reports the path, whether the result is an error, and the elapsed milliseconds. A
			// returned result with a failing code is reported as an error even though the server
			// counts as valid.
			notifyConnectionChanged(path, !result.isSuccess(), requestTime);
		} catch (JsonSyntaxException | ObvarelServiceException e) {
			long requestTime = new Date().getTime() - requestStartTime.getTime();
			notifyConnectionChanged(path, true, requestTime);
			// Raising the count here moves this server later in the order used by following calls.
			markServerBad(serverInfo);
			throw new ObvarelServiceException("Can't parse response", e);
		}
		return result;
	}

	/**
	 * Looks the header up under two spellings: the exact name and all lower case.
	 */
	private static boolean hasOriginHeader(Map<String, List<String>> headers) {
		return headers.get("Obvarel-Origin") != null ||
		       headers.get("Obvarel-Origin".toLowerCase()) != null;
	}

	private RawResponse executeHttp(ServerAddress serverInfo, String path, HttpMethods method,
	                                String json, UploadFile file,
	                                Map<String, String> params) throws ObvarelServiceException {
		HttpResponse serverResponse;
		String url = buildUrl(serverInfo, path);
		// The api key header holds the real key here; only the logged copy below is masked.
		Map<String, String> headers = buildHeaders(apiKey, json, path, params);
		// ключ доступа в журнал не выводится
		Map<String, String> loggedHeaders = new TreeMap<>(headers);
		loggedHeaders.put("Obvarel-Api-Key", "***");
		logger.info("Request start [method = '{}', url = '{}', params = '{}', headers = '{}', json = '{}']",
		            method, url, params, loggedHeaders, json);
		// Any method other than GET, POST, PUT and FILE reaches the last branch and throws
		// IllegalArgumentException, which the failover loop does not catch.
		if (method.equals(HttpMethods.GET)) {
			serverResponse = httpClient.get(url, headers, params);
		} else if (method.equals(HttpMethods.POST)) {
			serverResponse = httpClient.post(url, headers, params, json);
		} else if (method.equals(HttpMethods.PUT)) {
			serverResponse = httpClient.put(url, headers, params, json);
		} else if (method.equals(HttpMethods.FILE)) {
			serverResponse = httpClient.postFile(url, headers, params, file);
		} else {
			throw new IllegalArgumentException("Method DELETE not supported");
		}
		logger.info("Request finish [response = '{}']", serverResponse);

		// A response without the origin header fails as not coming from the API, except on the two
		// paths below, where it is only logged.
		if (!hasOriginHeader(serverResponse.getHeaders())) {
			if (!path.equals("/v2/ping") && !path.equals("/v2/version")) {
				throw new ObvarelServiceException("Response not from API (no Obvarel-Origin in headers)");
			}
			logger.info("No mark in header for a valid server path [server_path = '{}']", path);
		}

		// Headers are read for every accepted response, whatever its status code, before
		// sendToServer parses the body.
		updateServerState(serverResponse.getHeaders());
		updateReferenceVersion(serverResponse.getHeaders());
		return new RawResponse(serverResponse.getCode(), serverResponse.getBody());
	}

	private void updateReferenceVersion(Map<String, List<String>> headers) {
		// Only the lower-case header name is looked up here, and only its first value is used.
		List<String> versionStr = headers.get("Obvarel-Reference-Version".toLowerCase());
		if (versionStr == null || versionStr.isEmpty()) {
			logger.warn("No reference version in response\n");
		} else {
			try {
				// A value that is not a long is dropped silently, and notifyReferenceVersion is
				// not called for it.
				long version = Long.parseLong(headers.get("Obvarel-Reference-Version".toLowerCase()).get(0));
				notifyReferenceVersion(version);
			} catch (NumberFormatException ignore) {}
		}
	}

	private void updateServerState(Map<String, List<String>> headers) {
		// Lower-case name and first value only. A missing header does nothing, and a value that is
		// not an integer is ignored.
		List<String> stateStr = headers.get("Obvarel-State".toLowerCase());
		if (stateStr != null && !stateStr.isEmpty()) {
			try {
				int state = Integer.parseInt(headers.get("Obvarel-State".toLowerCase()).get(0));
				notifyRemoteState(state);
			} catch (NumberFormatException ignore) {
			}
		}
	}

	private static String buildUrl(ServerAddress serverInfo, String path) {
		// Plain concatenation: the server URL and the path are joined with no separator added or
		// removed.
		return serverInfo.getUrl() + path;
	}

	private Map<ServerAddress, Long> getSortedServers() {
		logger.info("Get sorted servers from: [servers = '{}']", serverErrors);
		Map<ServerAddress, Long> result =
				new LinkedHashMap<>(serverErrors).entrySet().stream().sorted(Map.Entry.comparingByValue()).collect(
						Collectors.toMap(
								               Map.Entry::getKey,
								               Map.Entry::getValue,
								               (first, second) -> first,
								               LinkedHashMap::new));
		logger.info("Sorted servers: [servers = '{}']", result);
		return result;
	}

	private Map<String, String> buildHeaders(String apiKey, String json, String path, Map<String, String> params) {
		// Sorted map of the headers. The locale is always ru, and the point id and api key come
		// from the constructor.
		Map<String, String> headers = new TreeMap<>();
		headers.put("Obvarel-Point-Id", String.valueOf(pointId));
		headers.put("Obvarel-Api-Key", apiKey);
		headers.put("Obvarel-Client-Locale", "ru");
		// Read afresh from the supplier on each request.
		headers.put("Obvarel-Reference-Version", String.valueOf(referenceVersionSupplier.get()));
		if (instanceIdSupplier != null) {
			String instanceId = instanceIdSupplier.get();
			if (instanceId != null) {
				headers.put("Obvarel-Instance-Id", instanceId);
			}
		}
		return headers;
	}

	/**
	 * Synchronized like the other counter methods, so the read and the write of the count happen
	 * under one lock. Concurrent failures on the same server therefore each add one.
	 */
	private synchronized void markServerBad(ServerAddress serverAddress) {
		logger.info("Mark server as bad: [server = '{}']", serverAddress);
		// The address always comes from the map's own keys, so get does not return null here.
		setErrorCount(serverAddress, serverErrors.get(serverAddress) + 1);
	}


	private synchronized void setErrorCount(ServerAddress serverAddress, long errorCount) {
		logger.info("Update server bad count: [server = '{}', error_count = '{}']", serverAddress, errorCount);
		serverErrors.put(serverAddress, errorCount);
	}

	private synchronized long getMinErrorCount() {
		// The Optional is never empty, because the constructor rejects an empty server list and no
		// entry is ever removed.
		return serverErrors.entrySet().stream().min(Comparator.comparingLong(Map.Entry::getValue)).map(Map.Entry::getValue).get();
	}

	/**
	 * Status code and body of one HTTP reply, separated from HttpResponse; sendToServer reads the
	 * private fields directly.
	 */
	private static class RawResponse {
		private final int statusCode;
		private final String body;

		public RawResponse(int statusCode, String body) {
			this.statusCode = statusCode;
			this.body = body;
		}
	}
}
