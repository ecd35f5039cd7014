/*
 * JSON body of the bio payment start, holding the selfie hash sent by the client.
 */
package pro.obvarel.daemon.web.app.selfservice;

import com.google.gson.annotations.SerializedName;

import pro.obvarel.validation.json.ObjectNotValidException;
import pro.obvarel.validation.json.Validatable;

public class SelfieHashRequest implements Validatable {

    @SerializedName("selfieSha256Hash")
    private String selfieHash;

    public SelfieHashRequest() {
    }

    public String getSelfieHash() {
        return selfieHash;
    }

    @Override
    public void validate() throws ObjectNotValidException {
        if (selfieHash == null || selfieHash.trim().length() != 64) {
            throw new ObjectNotValidException("Wrong hash value: " + selfieHash);
        }
    }
}
