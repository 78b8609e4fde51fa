// Stand-in, not a Siemens API: maps the phone's drive names onto a folder of the host.
package siemensstub;

public final class HostFolder {

	/**
	 * The folder that holds one subfolder a drive: the system property siemens.fs, by default
	 * ~/.siemens/fs. Drive "0:" is its subfolder "0".
	 */
	public static java.io.File root(){
		return new java.io.File(System.getProperty("siemens.fs",
				System.getProperty("user.home") + "/.siemens/fs"));
	}

	/**
	 * "0:/Misc/a.txt", "0:" and "/0:/Misc/" all name files under the drive folder "0".
	 */
	public static java.io.File file(String name){
		if(name.startsWith("/")){
			name = name.substring(1);
		}
		int colon = name.indexOf(':');
		if(colon < 1){
			throw new IllegalArgumentException(name);
		}
		return new java.io.File(new java.io.File(root(), name.substring(0, colon)), name.substring(colon + 1));
	}

}
