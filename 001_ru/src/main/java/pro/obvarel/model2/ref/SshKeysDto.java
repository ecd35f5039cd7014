/*
 * Wraps a list of SSH key strings. The constructor passes the list to Preconditions.requireNotNull
 * under the label keys before storing it by reference, and getKeys returns that same list.
 */
package pro.obvarel.model2.ref;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import pro.obvarel.annotation.Operation;
import pro.obvarel.util2.Preconditions;

import proguard.annotation.Keep;

@Schema(description = "Ssh ключи доступа")
@Operation(name = "sshKeys")
@Keep
public class SshKeysDto {

    @Schema(description = "Ssh ключи", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("keys") private final List<String> keys;

    public SshKeysDto(List<String> keys) {
        // Gson's default reflective creation does not run this constructor, so JSON input bypasses
        // this check.
        Preconditions.requireNotNull(keys, "keys");
        this.keys = keys;
    }

    public List<String> getKeys() {
        return this.keys;
    }

    @Override
    public String toString() {
        return "SshKeysDto(keys=" + this.getKeys() + ")";
    }
}
