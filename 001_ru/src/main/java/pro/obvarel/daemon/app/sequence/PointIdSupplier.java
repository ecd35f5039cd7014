/*
 * Supplies the current point's id from the references storage, read on every call. get and
 * getPointId return the same value. When the references have no point, the id is 0, so callers
 * never receive null.
 */
package pro.obvarel.daemon.app.sequence;

import java.util.function.Supplier;

import pro.obvarel.daemon.references.ReferencesStorage;
import pro.obvarel.model.point.ReferencesDto;
import pro.obvarel.model2.ref.PointDto;

public class PointIdSupplier implements Supplier {
    private final ReferencesStorage references;

    public PointIdSupplier(ReferencesStorage references) {
        if (references == null) throw new IllegalArgumentException("ReferencesStorage is null");
        this.references = references;
    }

    public Integer getPointId() {
        ReferencesDto referencesDto = references.getReferences();
        PointDto p = referencesDto.getPoint();
        int res = 0;
        if (p != null) res = p.getId();
        return res;
    }

    @Override
    public Object get() {
        return getPointId();
    }
}
