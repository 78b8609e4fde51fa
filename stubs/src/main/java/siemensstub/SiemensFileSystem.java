// Stand-in, not a Siemens API: the phone's part of Connector.open("file:///...") on a Siemens
// phone, registered in MicroEmulator by --impl siemensstub.SiemensFileSystem.
package siemensstub;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SiemensFileSystem implements ImplementationInitialization {

	public void registerImplementation(){
		ImplFactory.registerGCF("file", new ConnectorAdapter(){
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				return new HostFileConnection(HostFolder.file(name.substring("file:///".length())));
			}
		});
	}

}
