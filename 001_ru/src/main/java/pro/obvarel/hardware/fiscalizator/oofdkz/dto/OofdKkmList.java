/*
 * Wraps a list of register states and picks the first one whose isUsable check passes.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import java.util.List;
import java.util.Objects;

public class OofdKkmList {
    private final List<OofdKkmStateDto> list;

    public OofdKkmList(List<OofdKkmStateDto> list) {
        this.list = list;
    }


    /**
     * Scans in list order and returns the first usable entry. A null list, an empty list, or a
     * list with no usable entry all give null, so callers must handle null.
     */
    public OofdKkmStateDto findUsable() {
        if (this.list != null) {
            for (OofdKkmStateDto kkm : this.list) {
                if (kkm.isUsable()) {
                    return kkm;
                }
            }
        }

        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            OofdKkmList that = (OofdKkmList) o;
            // Equality delegates to the list, so order matters and elements compare by
            // OofdKkmStateDto.equals, which uses only id, ofdId and vendorId.
            return Objects.equals(this.list, that.list);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.list);
    }

    @Override
    public String toString() {
        return "OofdKkmList{" +
                "list=" + list +
                '}';
    }
}
