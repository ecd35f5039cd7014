/*
 * Describes one register's state as read from JSON: offline window, token and block flags, shift
 * counters, identifiers and nested registration data. isUsable turns the flags and the offline
 * start time into the yes/no answer that OofdKkmList.findUsable relies on. equals and hashCode
 * treat two states as the same register when id, ofdId and vendorId match, ignoring every other
 * field.
 */
package pro.obvarel.hardware.fiscalizator.oofdkz.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

public class OofdKkmStateDto {
    @SerializedName("ID")
    private int id;
    @SerializedName("is_offline")
    private boolean offline;
    @SerializedName("offline_start_date")
    private Date offlineStartDate;
    @SerializedName("offline_end_date")
    private Date offlineEndDate;
    @SerializedName("is_invalid_token")
    private boolean invalidToken;
    @SerializedName("is_blocked")
    private boolean blocked;
    @SerializedName("fr_shift_number")
    private int shiftNumber;
    @SerializedName("shift_document_number")
    private int shiftDocNumber;
    @SerializedName("shift_state")
    private int shiftState;
    @SerializedName("ofd_id")
    private int ofdId;
    @SerializedName("vendor_id")
    private String vendorId;
    @SerializedName("reg_info")
    private KkmRegistration registration;

    public boolean isUsable() {
        if (this.blocked || this.invalidToken) {
            return false;
        }

        // Milliseconds since the offline start, measured against the local clock; a missing start
        // date gives 0. For example, a start ten hours ago gives 36,000,000.
        long offlineTime = this.offlineStartDate != null
                ? System.currentTimeMillis() - this.offlineStartDate.getTime()
                : 0L;

        // Past the blocked and token checks, a register is rejected only when it is flagged
        // offline, has a start date after the epoch, and that date is either in the future
        // (negative elapsed time) or more than 70 hours ago. 70 * 3600 * 1000 = 252,000,000 ms,
        // which fits in int. A register offline for 69 hours, or offline with no start date, still
        // counts as usable.
        if (this.offline && this.offlineStartDate != null && this.offlineStartDate.getTime() > 0
                && (offlineTime < 0 || offlineTime > 70 * 3600 * 1000)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OofdKkmStateDto that = (OofdKkmStateDto) o;
        // Two snapshots of the same register with different shift or offline fields compare equal;
        // hashCode hashes the same three fields to stay consistent with this.
        return id == that.id &&
                ofdId == that.ofdId &&
                Objects.equals(vendorId, that.vendorId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, ofdId, vendorId);
    }

    public int getId() {
        return id;
    }

    public boolean isOffline() {
        return offline;
    }

    public Date getOfflineStartDate() {
        return offlineStartDate;
    }

    public Date getOfflineEndDate() {
        return offlineEndDate;
    }

    public boolean isInvalidToken() {
        return invalidToken;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public int getShiftNumber() {
        return shiftNumber;
    }

    public int getShiftDocNumber() {
        return shiftDocNumber;
    }

    public int getShiftState() {
        return shiftState;
    }

    public int getOfdId() {
        return ofdId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public KkmRegistration getRegistration() {
        return registration;
    }

    @Override
    public String toString() {
        return "OofdKkmStateDto(id=" + this.getId() + ", offline=" + this.isOffline() + ", offlineStartDate=" + this.getOfflineStartDate() + ", offlineEndDate=" + this.getOfflineEndDate() + ", invalidToken=" + this.isInvalidToken() + ", blocked=" + this.isBlocked() + ", shiftNumber=" + this.getShiftNumber() + ", shiftDocNumber=" + this.getShiftDocNumber() + ", shiftState=" + this.getShiftState() + ", ofdId=" + this.getOfdId() + ", vendorId=" + this.getVendorId() + ", registration=" + this.getRegistration() + ")";
    }
}
