// Stand-in for the Siemens phone File API (served nowhere): the members the MIDlet calls, working
// on files of the host under siemensstub.HostFolder.
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import siemensstub.HostFolder;

public class File {

	private static final Hashtable open = new Hashtable();
	private static int lastHandle = 0;

	/**
	 * The length of a file, 0 for a folder, -1 when nothing of that name exists.
	 */
	public static int exists(String name){
		java.io.File file = HostFolder.file(name);
		if(!file.exists()){
			return -1;
		}
		return file.isDirectory() ? 0 : (int) file.length();
	}

	/**
	 * Opens a file for reading and writing, creating it when absent; gives its handle.
	 */
	public int open(String name) throws IOException {
		RandomAccessFile file = new RandomAccessFile(HostFolder.file(name), "rw");
		synchronized(open){
			lastHandle++;
			open.put(new Integer(lastHandle), file);
			return lastHandle;
		}
	}

	public int write(int handle, byte[] data, int offset, int length) throws IOException {
		handle(handle).write(data, offset, length);
		return length;
	}

	public int read(int handle, byte[] data, int offset, int length) throws IOException {
		return handle(handle).read(data, offset, length);
	}

	public int length(int handle) throws IOException {
		return (int) handle(handle).length();
	}

	public void close(int handle) throws IOException {
		handle(handle).close();
		open.remove(new Integer(handle));
	}

	private static RandomAccessFile handle(int handle) throws IOException {
		RandomAccessFile file = (RandomAccessFile) open.get(new Integer(handle));
		if(file == null){
			throw new IOException("no open file " + handle);
		}
		return file;
	}

}
