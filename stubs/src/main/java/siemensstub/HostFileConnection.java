// Stand-in, not a Siemens API: a com.siemens.mp.io.file.FileConnection on a file of the host.
package siemensstub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.siemens.mp.io.file.FileConnection;

public class HostFileConnection implements FileConnection {

	private final java.io.File file;

	public HostFileConnection(java.io.File file){
		this.file = file;
	}

	public boolean exists(){
		return file.exists();
	}

	public void create() throws IOException {
		if(!file.createNewFile()){
			throw new IOException("exists: " + file);
		}
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream openOutputStream() throws IOException {
		return new FileOutputStream(file);
	}

	public long fileSize(){
		return file.length();
	}

	public void close(){
	}

}
