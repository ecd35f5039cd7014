/*
 * An UploadFile tied to a command id. The parent constructor rejects a null file before the id is
 * stored and exposed through getCommandId.
 */
package pro.obvarel.model.point.upload;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.File;

/**
 * Файл команды для загрузки
 */
@Schema(description = "Файл команды для загрузки")
public class UploadCommandFile extends UploadFile {

	@Schema(description = "Команда загрузки", requiredMode = Schema.RequiredMode.REQUIRED)
	private final long commandId;

	/**
	 * @param file файл
	 * @param commandId команда
	 */
	public UploadCommandFile(File file, long commandId) {
		super(file);
		this.commandId = commandId;
	}

	public long getCommandId() {
		return commandId;
	}

	/**
	 * Prints only the command id, labelled idCommandQueue; the inherited file is left out.
	 */
	@Override
	public String toString() {
		return "UploadCommandFile{" +
		       "idCommandQueue=" + commandId +
		       '}';
	}
}
