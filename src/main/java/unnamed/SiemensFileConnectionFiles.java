package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

public final class SiemensFileConnectionFiles {

	public static final String[] listRoots(){
		String[] rootList = null;
		try{
			// Roots are enumerated twice, once to count and once to fill, because the array size
			// must be known before it is allocated.
			int count = 0;
			Enumeration roots = FileSystemRegistry.listRoots();
			while(roots.hasMoreElements()){
				roots.nextElement();
				count++;
			}
			rootList = new String[count];
			int counter = 0;
			roots = FileSystemRegistry.listRoots();
			while(roots.hasMoreElements()){
				rootList[counter] = roots.nextElement().toString();
				counter++;
			}
			return rootList;
		}catch(Exception e){return rootList;}
	}

	public static final boolean exists(String file){
		boolean result = false;
		try{
			FileConnection fc = (FileConnection)Connector.open("file:///"+file);
			result = fc.exists();
			fc.close();
		}catch(Exception e){}
		return result;
	}

	public static final boolean writeFile(String fileName, byte[] contents){
		boolean result = false;
		try{
			FileConnection fc = (FileConnection)Connector.open("file:///"+fileName);
			// A missing file is created first, so that an output stream can be opened on it.
			if(fc.exists() == false){
				fc.create();
			}
			OutputStream out = fc.openOutputStream();
			out.write(contents);
			out.close();
			fc.close();
			// Only set once every step above has run without an exception.
			result = true;
		}catch(Exception e){
		}
		return result;
	}

	/**
	 * Sizes the buffer from the file's size and reads until it is full; null on any failure.
	 */
	public static final byte[] readFile(String fileName){
		byte[] result = null;
		try{
			FileConnection fc = (FileConnection)Connector.open("file:///"+fileName);
			DataInputStream in = new DataInputStream(fc.openInputStream());
			// The stream is opened before the buffer is sized; readFully then blocks until
			// fileSize bytes arrive, or throws if the file ends early.
			result = new byte[(int)fc.fileSize()];
			in.readFully(result);			
			in.close();
			fc.close();
		}catch(Exception e){
			result = null;
		}
		return result;
	}
			
}
