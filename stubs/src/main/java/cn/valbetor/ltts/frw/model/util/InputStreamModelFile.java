/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/** A model read from a stream, such as a jar entry "app.jar!acct.tables.xml"; it cannot be written. */
public class InputStreamModelFile implements ModelFile {

	private final byte[] content;
	private final String fullPath;

	public InputStreamModelFile(InputStream in, String fullPath) throws IOException {
		this.content = IOUtils.toByteArray(in);
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getFileName() {
		return fullPath.substring(Math.max(fullPath.lastIndexOf('/'), fullPath.lastIndexOf('!')) + 1);
	}

	public long lastModified() {
		int i = fullPath.indexOf('!');
		return new File(i < 0 ? fullPath : fullPath.substring(0, i)).lastModified();
	}

	public boolean isReadonly() {
		return true;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(content);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("read only: " + fullPath);
	}
}
