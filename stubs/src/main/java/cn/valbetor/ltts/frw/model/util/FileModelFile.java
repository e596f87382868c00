/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileModelFile implements ModelFile {

	private final File file;

	public FileModelFile(File file) {
		this.file = file;
	}

	public String getFullPath() {
		return file.getAbsolutePath();
	}

	public String getFileName() {
		return file.getName();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public boolean isReadonly() {
		return !file.canWrite();
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream getOutputStream() throws IOException {
		return new FileOutputStream(file);
	}
}
