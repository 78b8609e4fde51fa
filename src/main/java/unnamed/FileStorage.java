/*
 * Static front for file access that picks one of three backends at call time by probing for their
 * classes. listRoots tries the Siemens File API first, then JSR-75, then the Siemens
 * FileConnection API. exists, writeFile and readFile try JSR-75 first, then Siemens
 * FileConnection, then Siemens File. When no backend is found the calls return null or false.
 */
package unnamed;

public final class FileStorage {

	// strips one leading and one trailing slash or backslash from each root
	private static String[] normalizePaths(String[] roots){
		// Edits the given array in place; e.g. "e:/" becomes "e:" and "/SD/" becomes "SD".
		for(int i = 0; (i < roots.length); i++){
			if(roots[i].charAt(roots[i].length()-1) == '/'){ roots[i] = roots[i].substring(0, roots[i].length()-1); }
			if(roots[i].charAt(roots[i].length()-1) == '\\'){ roots[i] = roots[i].substring(0, roots[i].length()-1); }
			if(roots[i].charAt(0) == '/'){ roots[i] = roots[i].substring(1, roots[i].length()); }
			if(roots[i].charAt(0) == '\\'){ roots[i] = roots[i].substring(1, roots[i].length()); }
		}
		return roots;
	}

	public static final String[] listRoots(){
		String[] roots = null;
		if(isSiemensFileApi()){
			roots = SiemensFileFiles.listRoots();
		} else {
			if(isJsr75Available()){
				roots = Jsr75Files.listRoots();
			} else {
				if(isSiemensFileConnectionApi()){
					roots = SiemensFileConnectionFiles.listRoots();
				}
			}
		}
		// An empty list is turned into null, so callers need only one check for "no roots".
		if(roots != null){
			if(roots.length == 0){
				roots = null;
			}
		}
		if(roots != null){
			roots = normalizePaths(roots);
		}
		return roots;
	}

	public static final boolean exists(String file){
		boolean result = false;
		// The first backend found handles the call and its result is passed back unchanged.
		if(isJsr75Available()){
			result = Jsr75Files.exists(file);
		} else {
			if(isSiemensFileConnectionApi()){
				result = SiemensFileConnectionFiles.exists(file);		
			} else {
				if(isSiemensFileApi()){
					result = SiemensFileFiles.exists(file);
				}
			}
		}
		return result;
	}

	public static final boolean writeFile(String fileName, byte[] contents){
		boolean result = false;
		if(isJsr75Available()){
			result = Jsr75Files.writeFile(fileName, contents);
		} else {
			if(isSiemensFileConnectionApi()){
				result = SiemensFileConnectionFiles.writeFile(fileName, contents);
			} else {
				if(isSiemensFileApi()){
					result = SiemensFileFiles.writeFile(fileName, contents);
				}
			}
		}
		return result;
	}

	public static final byte[] readFile(String fileName){
		byte[] result = null;
		if(isJsr75Available()){
			result = Jsr75Files.readFile(fileName);
		} else {
			if(isSiemensFileConnectionApi()){
				result = SiemensFileConnectionFiles.readFile(fileName);
			} else {
				if(isSiemensFileApi()){
					result = SiemensFileFiles.readFile(fileName);
				}
			}		
		}
		return result;
	}

	/**
	 * Each probe runs Class.forName on every call; a missing class throws, is caught and leaves
	 * false.
	 */
	private static boolean isSiemensFileApi(){
		boolean result = false;
		try{
			Class.forName("com.siemens.mp.io.File");
			result = true;
		}catch(Exception e){}
		return result;
	}
	private static boolean isSiemensFileConnectionApi(){
		boolean result = false;
		try{
			Class.forName("com.siemens.mp.io.file.FileConnection");
			result = true;
		}catch(Exception e){}
		return result;
	}
		
	private static boolean isJsr75Available(){
		boolean result = false;
		try{
			Class.forName("javax.microedition.io.file.FileConnection");
			result = true;
		}catch(Exception e){}
		return result;
	}

}
