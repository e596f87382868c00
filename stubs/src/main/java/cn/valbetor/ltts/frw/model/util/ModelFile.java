/* Stand-in for the model framework, which no registry serves: written from what the project calls. */
package cn.valbetor.ltts.frw.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ModelFile {

	String getFullPath();

	String getFileName();

	long lastModified();

	boolean isReadonly();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;
}
