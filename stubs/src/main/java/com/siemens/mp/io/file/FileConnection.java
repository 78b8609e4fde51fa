// Stand-in for the Siemens phone FileConnection API (served nowhere): the members the MIDlet calls.
package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

	public boolean exists();

	public void create() throws IOException;

	public InputStream openInputStream() throws IOException;

	public OutputStream openOutputStream() throws IOException;

	public long fileSize() throws IOException;

}
