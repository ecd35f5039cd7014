/*
 * Answers the fiscal printer's control questions from the point's business-day profile. The
 * current references are read on every call, so neither answer is cached here. With no point or no
 * profile, automatic report stays on and automatic reset stays off.
 */
package pro.obvarel.daemon.app.hardware.kkm;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model2.ref.BusinessDayProfileDto;
import pro.obvarel.model2.ref.PointDto;

import ru.torteza.hdw.dev.printer.kkm.KkmControl;

public class BusinessDayPolicy implements KkmControl {
    private final ReferencesStorage references;

    public BusinessDayPolicy(ReferencesStorage references) {
        if (references == null) throw new IllegalArgumentException("ReferencesStorage is null");
        this.references = references;
    }

    @Override
    public boolean isAutoReport() {
        BusinessDayProfileDto profile = getBusinessDayProfile();
        return profile == null || profile.isFiscalCloseShiftOnExpire();
    }

    @Override
    public boolean isAutoReset() {
        BusinessDayProfileDto profile = getBusinessDayProfile();
        return profile != null && profile.isFiscalOpenShiftAfterClose();
    }

    /**
     * Returns null when the point or its profile is missing, and each public check treats null as
     * its default.
     */
    private BusinessDayProfileDto getBusinessDayProfile() {
        ReferencesDto referencesDto = references.getReferences();
        PointDto p = referencesDto.getPoint();
        if (p == null || p.getBusinessDayProfile() == null) return null;
        return p.getBusinessDayProfile();
    }

}
