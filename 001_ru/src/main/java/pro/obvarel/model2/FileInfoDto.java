/*
 * Describes one stored file by its relative path, size, content hash and extension, for listing
 * files in JSON. The constructor stores the values as given without checks, and each getter
 * returns its field unchanged.
 */
package pro.obvarel.model2;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import proguard.annotation.Keep;

@Schema(description = "Файлы системы")
@Keep
public class FileInfoDto {
    /**
     * The schema example places the file under two two-character folders taken from the start of
     * its hash, followed by the full hash and the extension; nothing in this class builds or
     * checks that layout.
     */
    @Schema(description = "Путь до файла", example = "ad/cd/adcd3145654ab4f6aca6adcd3145654ab4f6aca6adcd3145654ab4f6aca6ac6d.mp4", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("path")
    private final String path;
    /**
     * A long, so sizes past 2,147,483,647 bytes, the int limit of about 2 GiB, still fit.
     */
    @Schema(description = "Размер файла в байтах", example = "123456789", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("length")
    private final long length;
    @Schema(description = "Хэш от содержимого файла", example = "adcd3145654ab4f6aca6adcd3145654ab4f6aca6adcd3145654ab4f6aca6ac6d", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("sha256Hash")
    private final String sha256Hash;
    @Schema(description = "Расширение файла", example = "mp4", requiredMode = Schema.RequiredMode.REQUIRED)
    @SerializedName("extension")
    private final String extension;

    public FileInfoDto(String path, long length, String sha256Hash, String extension) {
        this.path = path;
        this.length = length;
        this.sha256Hash = sha256Hash;
        this.extension = extension;
    }

    public String getPath() {
        return this.path;
    }

    public long getLength() {
        return this.length;
    }

    public String getSha256Hash() {
        return this.sha256Hash;
    }

    public String getExtension() {
        return this.extension;
    }

    @Override
    public String toString() {
        return "FileInfoDto(path=" + this.getPath() + ", length=" + this.getLength() + ", sha256Hash=" + this.getSha256Hash() + ", extension=" + this.getExtension() + ")";
    }
}
