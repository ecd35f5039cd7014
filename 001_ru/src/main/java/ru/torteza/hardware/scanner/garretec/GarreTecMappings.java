/*
 * Static tables and helpers that translate between the recognition SDK and the scanner model.
 * buildDocTypeList turns a task's document-type bit mask and a country code into the pattern
 * strings the driver adds to a session. mapAttributes turns a recognition result's named fields
 * into DocAttribute values and sends fields it does not know to a caller-supplied consumer. The
 * log helpers print SDK string lists taken from a session and call a() on each list they obtained
 * once it is printed. All tables are filled in the static block and only read afterwards.
 */
package ru.torteza.hardware.scanner.garretec;

import biz.garretec.smartid.swig.b;
import biz.garretec.smartid.swig.d;
import biz.garretec.smartid.swig.e;
import biz.garretec.smartid.swig.f;
import biz.garretec.smartid.swig.g;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.torteza.hardware.scanner.DocAttribute;
import ru.torteza.hardware.scanner.DocScannerTask;

/*
 * Содержит в себе словари соответствий между SDK и атрибутами/типами документов
 */
final class GarreTecMappings {

    /**
     * Each value is appended to the lower-cased country code in buildDocTypeList; EnumMap iterates
     * in enum declaration order, which fixes the order of the produced list.
     */
    private static final Map<DocScannerTask.DocType, String> docTypePatterns = new EnumMap<>(DocScannerTask.DocType.class);
    private static final Map<String, DocScannerTask.DocType> docTypesByPattern = new HashMap<>();
    /**
     * Keyed by the exact field name the SDK reports; several names share one attribute, for
     * example "surname" and "last_name" both give LAST_NAME.
     */
    private static final Map<String, DocAttribute> attributesByName = new HashMap<>();

    private static final Logger log = LoggerFactory.getLogger(GarreTecMappings.class);

    static {
        attributesByName.put("name", DocAttribute.FIRST_NAME);
        attributesByName.put("last_name", DocAttribute.LAST_NAME);
        attributesByName.put("surname", DocAttribute.LAST_NAME);
        attributesByName.put("patronymic", DocAttribute.MIDDLE_NAME);
        attributesByName.put("birth_date", DocAttribute.BIRTH_DATE);
        attributesByName.put("birthdate", DocAttribute.BIRTH_DATE);
        attributesByName.put("expiry_date", DocAttribute.EXPIRY_DATE);
        attributesByName.put("issue_date", DocAttribute.ISSUE_DATE);
        attributesByName.put("address", DocAttribute.ADDRESS);
        attributesByName.put("authority", DocAttribute.AUTHORITY);
        attributesByName.put("authority_code", DocAttribute.AUTHORITY_CODE);
        attributesByName.put("issue_place", DocAttribute.ISSUE_PLACE);
        attributesByName.put("birth_place", DocAttribute.BIRTH_PLACE);
        attributesByName.put("birthplace", DocAttribute.BIRTH_PLACE);
        attributesByName.put("gender", DocAttribute.GENDER);
        attributesByName.put("nationality", DocAttribute.NATIONALITY);
        attributesByName.put("ethnicity", DocAttribute.ETHNICITY);
        attributesByName.put("number", DocAttribute.NUMBER);
        // number, number_page2 and number_page3 all feed NUMBER, and series and its page variants
        // feed SERIES; attrs keeps one value per key, so whichever of them comes last in the
        // result's name list wins.
        attributesByName.put("number_page2", DocAttribute.NUMBER);
        attributesByName.put("number_page3", DocAttribute.NUMBER);
        attributesByName.put("number_back", DocAttribute.NUMBER_BACK);
        attributesByName.put("id_number", DocAttribute.ID_NUMBER);
        attributesByName.put("access_number", DocAttribute.ACCESS_NUMBER);
        attributesByName.put("categories", DocAttribute.CATEGORIES);
        // Lookup in mapAttributes uses the whole name, so these underscore-ended keys match only a
        // field reported with exactly that name.
        attributesByName.put("issue_date_category_", DocAttribute.ISSUE_DATE_CATEGORY);
        attributesByName.put("expiry_date_category_", DocAttribute.EXPIRY_DATE_CATEGORY);
        attributesByName.put("restrictions_category_", DocAttribute.RESTRICTIONS_CATEGORY);
        attributesByName.put("lic_number", DocAttribute.LIC_NUMBER);
        attributesByName.put("height", DocAttribute.HEIGHT);
        attributesByName.put("weight", DocAttribute.WEIGHT);
        attributesByName.put("eyes", DocAttribute.EYES);
        attributesByName.put("hair", DocAttribute.HAIR);
        attributesByName.put("endorsements", DocAttribute.ENDORSEMENTS);
        attributesByName.put("restrictions", DocAttribute.RESTRICTIONS);
        attributesByName.put("blood_type", DocAttribute.BLOOD_TYPE);
        attributesByName.put("full_mrz", DocAttribute.FULL_MRZ);
        attributesByName.put("mrz_", DocAttribute.MRZ);
        attributesByName.put("photo", DocAttribute.PHOTO);
        attributesByName.put("signature", DocAttribute.SIGNATURE);
        attributesByName.put("series", DocAttribute.SERIES);
        attributesByName.put("series_page2", DocAttribute.SERIES);
        attributesByName.put("series_page3", DocAttribute.SERIES);

        docTypePatterns.put(DocScannerTask.DocType.PASSPORT, ".passport.*");
        docTypePatterns.put(DocScannerTask.DocType.DRIVER_LICENSE, ".drvlic.*");
        // This pattern names one type rather than ending in ".*"; when PASSPORT's value also
        // overlaps the mask, both patterns are added.
        docTypePatterns.put(DocScannerTask.DocType.INTERNATIONAL_PASSPORT, ".passport.international");

        docTypesByPattern.put(".passport.*", DocScannerTask.DocType.PASSPORT);
        docTypesByPattern.put(".drvlic.*", DocScannerTask.DocType.DRIVER_LICENSE);
        docTypesByPattern.put(".passport.international", DocScannerTask.DocType.INTERNATIONAL_PASSPORT);
    }

    /**
     * Throwing even for a call from inside the class keeps it a holder of static members only.
     */
    private GarreTecMappings() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Маппер результатов распознавания из интерфейса SDK в словарь атрибутов документа.
     * Неизвестные атрибуты передаются в консьюмер сырых атрибутов.
     *
     * @param result результат распознавания из SDK
     * @param rawAttrConsumer    консьюмер сырых атрибутов
     * @return словарь распознанных атрибутов
     */
    static Map<DocAttribute, String> mapAttributes(b result, Consumer<String> rawAttrConsumer) {
        // EnumMap holds at most one value per DocAttribute, so a later field with the same mapping
        // overwrites an earlier one.
        Map<DocAttribute, String> attrs = new EnumMap<>(DocAttribute.class);
        f names = result.b();
        Map<String, String> rawResults = new HashMap<>(); // только для логгирования
        for (int i = 0; i < names.b(); i++) {
            // Each field is fetched by its name from the list; sf.b() is the key looked up in
            // attributesByName and sf.c() the value stored or passed on.
            e sf = result.a(names.a(i));
            // Holds every field, mapped or not, for the single log line below; a repeated key
            // keeps its last value.
            rawResults.put(sf.b(), sf.c()); // только для логгирования
            DocAttribute attribute = attributesByName.get(sf.b());
            // Each unknown field reaches the consumer as one line of the form Unknown attribute:
            // 'key'='value'. The consumer is used only here, so a null one causes no error unless
            // an unknown field occurs.
            if (attribute == null) {
                rawAttrConsumer.accept("Unknown attribute: '" + sf.b() + "'='" + sf.c() + "'");
            } else {
                attrs.put(attribute, sf.c());
            }
        }
        log.info("Total raw result from recognition API: {}", rawResults);
        return attrs;
    }

    /**
     * Построение списка шаблонов типов документов для распознавания.
     * Если в маске указаны все типы, возвращается шаблон "*", иначе - шаблоны
     * для указанной страны и отмеченных в маске типов документов.
     *
     * @param docTypesMask маска приоритетов документов для поиска (на изображении)
     * @param countryCode  код страны для поиска документов
     * @return список документов для распознавания
     */
    static List<String> buildDocTypeList(int docTypesMask, String countryCode) {
        List<String> list = new ArrayList<>();
        // The ALL bits take priority: if any of them overlaps the mask, every other bit and the
        // country code are ignored, so countryCode may then be null.
        if ((DocScannerTask.DocType.ALL.getValue() & docTypesMask) != 0) {
            // включаем все типы документов
            list.add("*");
            return list;
        }
        // включаем паттерны только для указанной страны и классов документов
        for (Map.Entry<DocScannerTask.DocType, String> entry : docTypePatterns.entrySet()) {
            // Example: if the mask overlaps only the PASSPORT and DRIVER_LICENSE values and the
            // country is "RUS", the list holds "rus.passport.*" and "rus.drvlic.*" in enum
            // declaration order; a mask with no known bit gives an empty list.
            if ((entry.getKey().getValue() & docTypesMask) != 0) {
                list.add(countryCode.toLowerCase(Locale.ENGLISH) + entry.getValue());
            }
        }
        return list;
    }

    static void logSupportedDocTypes(d session, Logger log) {
        g supported = session.c();
        log.info("Supported document types:");
        logVector2d(supported, log);
        // a() is called on the list only after it has been printed; the other two log helpers
        // follow the same order.
        supported.a();
    }

    static void logEnabledDocTypes(d session, Logger log) {
        f enabled = session.b();
        log.info("Enabled document types:");
        logVector(enabled, log);
        enabled.a();
    }

    static void logAvailableModes(d session, Logger log) {
        f modes = session.d();
        log.info("Available modes:");
        logVector(modes, log);
        modes.a();
    }

    static void logVector2d(g strings, final Logger logger) {
        // Prints each inner list through logVector; sizes go out at trace level while the entries
        // themselves go out at info.
        logger.trace("Vector2d size: {}", Long.valueOf(strings.b()));

        for (int i = 0; i < strings.b(); i++) {
            logVector(strings.a(i), logger);
        }
    }

    static void logVector(f strings, final Logger logger) {
        logger.trace("Vector size: {}", Long.valueOf(strings.b()));

        for (int i = 0; i < strings.b(); i++) {
            // One entry per line at info level, indented by two spaces under the heading the
            // caller logged.
            logger.info("  {}", strings.a(i));
        }
    }
}
