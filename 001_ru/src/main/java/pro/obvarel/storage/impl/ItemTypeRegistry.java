/*
 * Maps each queued item class to the short path in its @Endpoint annotation and back, so a stored
 * record's type can be written as a suffix and later turned back into a class. Both maps are
 * filled once, in the static initializer, and every registration must pass the checks in
 * registerDto. A failure there aborts class initialization, so the first use of the registry then
 * fails with ExceptionInInitializerError. The two lookups throw IllegalArgumentException instead
 * of returning null for anything not registered.
 */
package pro.obvarel.storage.impl;

import java.util.HashMap;
import java.util.Map;

import pro.obvarel.annotation.Endpoint;

class ItemTypeRegistry {
    /**
     * Class-to-path direction. Because registerDto rejects a repeat on either side, it is the
     * exact inverse of classBySuffix once initialization completes.
     */
    private final static Map<Class, String> suffixByClass = new HashMap<>();
    private final static Map<String, Class> classBySuffix = new HashMap<>();

    static {
        registerDto(EventItem.class);
        registerDto(SystemInfoItem.class);
        registerDto(NetworkInterfacesItem.class);
        registerDto(DeviceStateItem.class);
        registerDto(DeviceInfoItem.class);
        registerDto(SoftwareVersionItem.class);
        registerDto(ControllerStateItem.class);
        registerDto(ControllerLinesStateItem.class);
        registerDto(PostamatClientGiveBoxesItem.class);
        registerDto(ExtractClientRateItem.class);
        registerDto(PingRequestItem.class);
        registerDto(PostamatOpenSessionItem.class);
        registerDto(PostamatCloseSessionItem.class);
        registerDto(PostamatDeliveryOrderPaymentItem.class);
        registerDto(RentClientActionItem.class);
        registerDto(RentCourierActionItem.class);
        registerDto(LuggageExtensionPaidOperationItem.class);
        registerDto(LuggagePaidOperationActionItem.class);
        registerDto(LuggagePaidStorageOperationItem.class);
        registerDto(FormOrderItem.class);
        registerDto(SaleDtoItem.class);
        registerDto(DeliveryCellExtractionItem.class);
        registerDto(PostamatCourierLoadBoxesDtoItem.class);
        registerDto(PostamatCourierLoadOperationDtoItem.class);
        registerDto(ReportBadCellItem.class);
        registerDto(GuiStatusItem.class);
        registerDto(CommandResultItem.class);
        registerDto(PointOperationItem.class);
        registerDto(SbpPaymentCancelRequestItem.class);
        registerDto(EncashmentItem.class);
        registerDto(CancelPaymentItem.class);
        registerDto(InventoryTrackingItem.class);
        registerDto(TerminalStateItem.class);
        registerDto(PostamatCourierGiveBoxesItem.class);
        registerDto(PointDeviceDocumentItem.class);
        registerDto(PostamatCourierLostShipmentsItem.class);
        registerDto(PostamatLockOperationItem.class);
        registerDto(LoyaltyOperationItem.class);
        registerDto(ExtPaymentOperationsItem.class);
    }

    /**
     * Reads the annotation path and stores the pair in both maps. put returns the previous value,
     * so a non-null result means the class or the path was already present, and the call throws.
     */
    private static <T> void registerDto(Class<T> dto) {
        if (dto == null) {
            throw new IllegalArgumentException("Class is null");
        }
        Endpoint annotation = dto.getAnnotation(Endpoint.class);
        if (annotation == null) {
            throw new IllegalArgumentException("Class '" + dto + "' has no dto annotation");
        }
        String value = annotation.path();
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Class '" + dto + "' has wrong dto annotation");
        }
        if (suffixByClass.put(dto, value) != null) {
            throw new IllegalArgumentException("Value with key '" + dto + "' already exist");
        }
        if (classBySuffix.put(value, dto) != null) {
            throw new IllegalArgumentException("Value with key '" + value + "' already exist");
        }
    }

    /**
     * Example: "cgb" yields PostamatClientGiveBoxesItem.class. An unregistered suffix, or null,
     * gets null from HashMap.get and so throws.
     */
    public static Class findClassBySuffix(String suffix) {
        Class aClass = classBySuffix.get(suffix);
        if (aClass == null) {
            throw new IllegalArgumentException("Unknown suffix '" + suffix + "'");
        }
        return aClass;
    }

    /**
     * Example: SaleDtoItem.class yields "sdi". A class not listed in the static block throws.
     */
    public static String findSuffixByClass(Class dto) {
        String suffix = suffixByClass.get(dto);
        if (suffix == null) {
            throw new IllegalArgumentException("Unknown class '" + dto + "'");
        }
        return suffix;
    }
}
