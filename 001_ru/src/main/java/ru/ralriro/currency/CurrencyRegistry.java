/*
 * Builds a process-wide lookup of currency profiles once, when the class is initialised, and
 * serves queries from it afterwards. Each profile is indexed under its main code and under every
 * alternative code. Its notes and coins are indexed by denomination id, and note dimensions are
 * indexed by note id. A duplicate code or id throws during static initialisation, so the class
 * fails to load rather than hold an ambiguous mapping. Queries resolve the profile first, then
 * hand the nominal lookup to it.
 */
package ru.ralriro.currency;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * Internal reference class.
 */
public class CurrencyRegistry {

    /**
     * Package-visible and keyed by both main and alternative codes, so several keys can point at
     * the same profile.
     */
    static final Map<String, CashProfile> currencies = new HashMap<>();
    private static final Map<Integer, Denomination> denominations = new HashMap<>();
    private static final Map<Integer, Dimensions2> dimensions = new HashMap<>();

    static {
        // Order matters only for which duplicate gets reported: the later profile to reuse a code
        // or id is the one that throws.
        registerCashProfile(CurrencyProfiles.azn());
        registerCashProfile(CurrencyProfiles.byn());
        registerCashProfile(CurrencyProfiles.czk());
        registerCashProfile(CurrencyProfiles.eur());
        registerCashProfile(CurrencyProfiles.usd());
        registerCashProfile(CurrencyProfiles.kzt());
        registerCashProfile(CurrencyProfiles.rub());
        registerCashProfile(CurrencyProfiles.myr());
        registerCashProfile(CurrencyProfiles.vnd());
        registerCashProfile(CurrencyProfiles.uah());
        registerCashProfile(CurrencyProfiles.dop());
        registerCashProfile(CurrencyProfiles.pln());
        registerCashProfile(CurrencyProfiles.gbp());
        registerCashProfile(CurrencyProfiles.brl());
        registerCashProfile(CurrencyProfiles.sgd());
        registerCashProfile(CurrencyProfiles.kgs());
    }

    /**
     * Passes the code to CurrencyValidator before the lookup; a code that passes validation but is
     * unknown gives CashProfileException.
     */
    public static CashProfile getCashProfile(String currency) throws CashProfileException {
        CurrencyValidator.requireAltCode(currency);
        CashProfile cashProfile = currencies.get(currency);
        if (cashProfile == null) {
            throw new CashProfileException("Currency " + currency + " is not supported");
        }
        return cashProfile;
    }

    public static Denomination getNote(String currency, int nominal) throws CashProfileException, WrongNominalException {
        return getCashProfile(currency).getNote(nominal);
    }

    public static Denomination getDenomination(String currency, int nominal, int type)
            throws CashProfileException, WrongNominalException {
        CashProfile cashProfile = getCashProfile(currency);
        switch (type) {
            case Denomination.TYPE_NOTE:
                return cashProfile.getNote(nominal);
            case Denomination.TYPE_COIN:
                return cashProfile.findCoin(nominal);
            default:
                throw new IllegalArgumentException("Unknown denomination type: " + type);
        }
    }

    /**
     * Notes are registered before coins and codes, so a clash among ids is detected before any
     * code of this profile is stored.
     */
    private static void registerCashProfile(CashProfile cashProfile) {
        CurrencyRegistry.registerNotes(cashProfile.getNotes());
        CurrencyRegistry.registerDenominations(cashProfile.getCoins());
        CurrencyRegistry.registerCode(cashProfile.getCode(), cashProfile);
        for (String altCode : cashProfile.getAltCodes()) {
            CurrencyRegistry.registerCode(altCode, cashProfile);
        }
    }

    private static void registerCode(String code, CashProfile cashProfile) {
        if (currencies.put(code, cashProfile) != null) {
            throw new RuntimeException("Currency with code=" + code + " already added");
        }
    }

    private static void registerDenominations(Denomination[] denominationArray) {
        for (Denomination denomination : denominationArray) {
            if (denominations.put(denomination.getId(), denomination) != null) {
                throw new RuntimeException("Denomination with id=" + denomination.getId() + " already added");
            }
        }
    }

    /**
     * Each note goes into both the id map and the dimension map; coins get no dimension entry, and
     * getDimension rejects coins up front.
     */
    private static void registerNotes(SortedMap<Denomination, NoteProfile> notes) {
        for (Map.Entry<Denomination, NoteProfile> note : notes.entrySet()) {
            Denomination denomination = note.getKey();
            if (denominations.put(denomination.getId(), denomination) != null) {
                throw new RuntimeException("Denomination with id=" + denomination.getId() + " already added");
            }
            if (dimensions.put(denomination.getId(), note.getValue().getDimensions()) != null) {
                throw new RuntimeException("Dimension for note with id=" + denomination.getId() + " already added");
            }
        }
    }

    /**
     * Checks, in order: a non-null note that is not a coin, an id known to the registry, full
     * equality with the registered denomination (id, type and nominal), and then a stored
     * dimension. A Denomination built elsewhere with a registered id but a different nominal fails
     * as corrupted.
     */
    public static synchronized Dimensions2 getDimension(Denomination note) {
        if (note == null || note.getType() == Denomination.TYPE_COIN) {
            throw new IllegalArgumentException("Required note");
        }
        Denomination registeredNote = denominations.get(note.getId());
        if (registeredNote == null) {
            throw new IllegalArgumentException("Denomination '" + note + "' is wrong");
        }
        if (!registeredNote.equals(note)) {
            throw new IllegalArgumentException("Corrupted denomination: " + note);
        }
        Dimensions2 dimension = dimensions.get(note.getId());
        if (dimension == null) {
            throw new IllegalArgumentException("Something wrong, dimension for " + note + " is not fount");
        }
        return dimension;
    }

    /**
     * Return coin or note from profile, if we cannot find denomination with requested type, then return another type of denomination for requested nominal.
     */
    public static Denomination getDenominationFallback(String currency, int nominal, int type)
            throws CashProfileException, WrongNominalException {
        // The type is validated before the currency is looked up, so a bad type throws
        // IllegalArgumentException even for an unsupported currency.
        int anotherType;
        switch (type) {
            case Denomination.TYPE_NOTE:
                anotherType = Denomination.TYPE_COIN;
                break;
            case Denomination.TYPE_COIN:
                anotherType = Denomination.TYPE_NOTE;
                break;
            default:
                throw new IllegalArgumentException("Unknown denomination type: " + type);
        }
        CashProfile cashProfile = getCashProfile(currency);
        // Tries the requested type first, then the other one. For example, nominal 100 asked for
        // as a coin but defined only as a note returns the note; if neither exists, the second
        // lookup's WrongNominalException propagates.
        try {
            return cashProfile.getDenomination(nominal, type);
        } catch (WrongNominalException e) {
            return cashProfile.getDenomination(nominal, anotherType);
        }
    }

}
