package pro.obvarel.daemon.module.payment.sbp;

/**
 * Request data for one payment. The id is sent as a number and also as text. Example: id 42 goes
 * out as 42 and as obvarel-id=42.
 */
public class SbpOperation {

    public SbpOperation(long id, int profileId, long sum) {
        this.id = id;
        this.profileId = profileId;
        this.sum = sum;
    }

    private final long id;
    private final int profileId;
    private final long sum;

    public long getId() {
        return id;
    }

    public int getProfileId() {
        return profileId;
    }

    public long getSum() {
        return sum;
    }

    @Override
    public String toString() {
        return "SbpOperation{" +
            "id=" + id +
            ", profileId=" + profileId +
            ", sum=" + sum +
            '}';
    }

}
