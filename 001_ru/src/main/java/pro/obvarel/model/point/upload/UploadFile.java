/*
 * Wraps a file waiting to be uploaded. The constructor refuses null and the field is final, so
 * getFile never returns null, and subclasses such as UploadCommandFile inherit this check.
 */
package pro.obvarel.model.point.upload;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.File;

/**
 * Файл для загрузки
 */
@Schema(description = "Файл для загрузки")
public class UploadFile {

	@Schema(description = "Файл для загрузки", requiredMode = Schema.RequiredMode.REQUIRED)
	private final File file;

	/**
	 * @param file файл
	 */
	public UploadFile(File file) {
		if (file == null) {
			throw new IllegalArgumentException("File is null");
		}
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "UploadFile{" +
		       "file=" + file +
		       '}';
	}
}
