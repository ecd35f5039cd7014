/*
 * Static file helpers. They resolve and create directories under the current directory or the
 * user's home, read and write whole text files, load properties, list files recursively and record
 * an exit code in the work directory. The directory getters create missing folders as a side
 * effect, so getFile and getUserFile return a path whose parent usually exists but whose file may
 * not.
 */
package ru.torteza.daemon.files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import ru.torteza.daemon.diagnostics.ErrorTracker;

public final class FileUtils2 {
	
	/**
	 * "app.workdir" 
	 * or the current working directory - "." 
	 */
	public static final File getWorkDir() {
		String path = System.getProperty("app.workdir");
		// The setting is joined under ".", so app.workdir=data gives ./data; a missing or blank
		// value gives "." itself.
		return (path != null && !path.trim().isEmpty()) 
				? new File(".", path) 
				: new File(".");
	}
	
	/**
	 * 
	 * Returns dir. If not exists create.
	 * 
	 * @return dir
	 */
	public static File getDir(String subDir) {
		if (subDir == null || subDir.isEmpty())
			throw new IllegalArgumentException("Path must be set");

		// Resolved against the absolute current directory, not against app.workdir.
		String parent = new File("").getAbsolutePath();
		File dir = new File(parent, subDir);
		if (!dir.isDirectory()) {
			// The result of mkdirs is ignored, so a failed creation shows up only when the caller
			// uses the path.
			dir.mkdirs();
		}
		return dir;
	}

	public static File getFile(String subDir, String filename) {
		if (subDir == null || subDir.isEmpty())
			throw new IllegalArgumentException("Dir must be set");
		if (filename == null || filename.isEmpty())
			throw new IllegalArgumentException("Filename must be set");

		return new File(getDir(subDir), filename);
	}
	
	public static File getUserFile(String subDir, String filename) {
		if (subDir == null || subDir.isEmpty())
			throw new IllegalArgumentException("Dir must be set");
		if (filename == null || filename.isEmpty())
			throw new IllegalArgumentException("Filename must be set");
		
		// Rooted at the user.home system property instead of the current directory.
		File parent = new File(System.getProperty("user.home"), subDir);
		if (!parent.isDirectory()) {
			parent.mkdirs();
		}

		return new File(parent, filename);
	}

	/**
	 * Reads file to String. Works fine with small file size, use manual loop
	 * with big files.
	 * 
	 * @return whole text, each line <b>with end of line</b>
	 * @throws IOException
	 */
	public static String readText(File file) throws IOException {
		return readText(file, StandardCharsets.UTF_8);
	}

	public static String readText(File file, Charset charset)
			throws IOException {
		return readText(new FileInputStream(file), charset);
	}

	public static String readText(InputStream input) throws IOException {
		return readText(input, StandardCharsets.UTF_8);
	}

	/**
	 * @return text as string
	 * @throws IOException
	 */
	public static String readText(InputStream input, Charset charset)
			throws IOException {

		// Closing the reader also closes the given stream, including the FileInputStream opened by
		// the File overload.
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(input, charset))) {

			StringBuilder result = new StringBuilder();
			String current = null;
			while ((current = reader.readLine()) != null) {
				// Every line, the last included, gets a \n, so CRLF-separated lines "a" and "b"
				// read as "a\nb\n". An empty stream gives an empty string.
				result.append(current).append('\n');
			}
			return result.toString();
		}
	}

	/**
	 * Works fine with small file size, use manual loop with big files.
	 * 
	 * @throws IOException
	 */
	public static final void writeText(File file, String text, Charset charset)
			throws IOException {
		try (BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file), charset))) {
			writer.write(text);
		}
	}

	/**
	 * @return Properties (clear instance)
	 * @throws IOException
	 */
	public static Properties loadProperties(File propFile) throws IOException {
		try (InputStream input = new FileInputStream(propFile)) {

			Properties prop = new Properties();
			// Properties.load on a byte stream decodes ISO-8859-1, so other characters must appear
			// as unicode escapes in the file.
			prop.load(input);

			return prop;
		}
	}

	/**
	 * Поиск файлов во всех подкаталогах <b>используя рекурсию</b>
	 * 
	 * @return список найденных (подходящих) файлов
	 */
	public static List<File> listFilesRecursive(File dir,
			FilenameFilter filter) {
		List<File> list = new LinkedList<>();
		// The filter applies at every level to files and directories alike, so a directory it
		// rejects is never descended into. A null from listFiles, for a non-directory or an I/O
		// error, yields an empty list.
		File[] files = dir.listFiles(filter);

		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					list.add(file);
				} else if (file.isDirectory()) {
					list.addAll(listFilesRecursive(file, filter));
				}
			}
		}

		return list;
	}
	
	public static final void writeExitCode(int code) {
		try {
			// Writes the bare number and overwrites any earlier code; a write failure goes to
			// ErrorTracker instead of the caller.
			writeText(new File(FileUtils2.getWorkDir(), ".app.exitcode"), Integer.toString(code), StandardCharsets.UTF_8);
		} catch (IOException e) {
			ErrorTracker.logException(e);
		}
	}
}
