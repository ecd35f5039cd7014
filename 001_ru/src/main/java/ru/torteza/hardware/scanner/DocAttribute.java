/*
 * Names of the data fields a scanned identity document can carry: general document and holder
 * fields, driver's licence fields, then MRZ text, photo, signature and series.
 */
package ru.torteza.hardware.scanner;

/**
 * Доступные поля паспорта
 */
public enum DocAttribute {
    FIRST_NAME,
    LAST_NAME,
    MIDDLE_NAME,
    BIRTH_DATE,
    EXPIRY_DATE,
    ISSUE_DATE,
    ADDRESS,
    AUTHORITY,
    AUTHORITY_CODE,
    ISSUE_PLACE,
    BIRTH_PLACE,
    GENDER,
    NATIONALITY,
    ETHNICITY,
    NUMBER,
    NUMBER_BACK,
    ID_NUMBER,
    ACCESS_NUMBER,

    /*
     * Водительские права
     */
    CATEGORIES,
    ISSUE_DATE_CATEGORY,
    EXPIRY_DATE_CATEGORY,
    RESTRICTIONS_CATEGORY,
    LIC_NUMBER,
    HEIGHT,
    WEIGHT,
    EYES,
    EYES_EN,
    HAIR,
    ENDORSEMENTS,
    RESTRICTIONS,
    BLOOD_TYPE,

    FULL_MRZ,
    MRZ,
    PHOTO,
    SIGNATURE,
    SERIES
}
