/*
 * Lists drives, checks, writes and reads files through the Siemens File API, which works with
 * integer handles rather than URLs. Each method catches every exception and reports failure as
 * false or null.
 */
package unnamed;

import com.siemens.mp.io.File;

public final class SiemensFileFiles {

	public static final String[] listRoots(){
		String[] rootList = null;
		try{
			// Each drive is probed both with and without a trailing slash and counts if either
			// form exists.
			String[] drives = {"0:", "1:", "2:", "3:", "4:", "a:", "b:"};
			// "a:" is skipped once "0:" has been found
			boolean zeroFound = false;
			int count = 0;
			for(int n = 0; n < drives.length; n++){
				if(exists(drives[n] + "/") || exists(drives[n])){
					if((drives[n].equals("a:") && zeroFound) == false){
						if(drives[n].equals("0:")){
							zeroFound = true;
						}
						count++;
					}
				}
			}
			rootList = new String[count];
			int counter = 0;
			// Resetting the flag makes the second pass repeat the first pass's choices, so it
			// fills exactly count slots.
			zeroFound = false;
			for(int b = 0; b < drives.length; b++){
				if(exists(drives[b] + "/") || exists(drives[b])){
					if((drives[b].equals("a:") && zeroFound) == false){
						if(drives[b].equals("0:")){
							zeroFound = true;
						}
						rootList[counter] = drives[b];
						counter++;
					}
				}
			}
			return rootList;
		}catch(Exception e){return rootList;}
	}

	public static final boolean exists(String file){
		boolean result = false;
		try{
			// Any returned value of 0 or more is taken to mean the file exists.
			result = File.exists(file) > -1;
		}catch(Exception e){}
		return result;
	}

	public static final boolean writeFile(String fileName, byte[] contents){
		boolean result = false;
		try{
			File file = new File();
			int handle = file.open(fileName);
			file.write(handle, contents, 0, contents.length);
			file.close(handle);
			result = true;
		}catch(Exception e){}
		return result;
	}

	public static final byte[] readFile(String fileName){
		byte[] result = null;
		try{
			File file = new File();
			int handle = file.open(fileName);
			// The buffer is sized from the open handle's length and filled by one read at offset
			// 0.
			result = new byte[file.length(handle)];
			file.read(handle, result, 0, result.length);
			file.close(handle);
		}catch(Exception e){result = null;}
		return result;
	}
			
}
