/*
 * Read-only result code with message and description; Lombok @Getter generates the three getters
 * that toString reads.
 */
package pro.obvarel.model2;

import lombok.Getter;

@Getter
public class ComplexResultCode {
    private int code;
    private String message;
    private String description;

    @Override
    public String toString() {
        return "ComplexResultCodeDto(resultCode=" + this.getCode() + ", message=" + this.getMessage() + ", description=" + this.getDescription() + ")";
    }
}
