// Stand-in for the Siemens phone FileSystemRegistry (served nowhere): lists the drive folders of
// siemensstub.HostFolder as roots such as "0:/".
package com.siemens.mp.io.file;

import java.util.Enumeration;
import java.util.Vector;

import siemensstub.HostFolder;

public class FileSystemRegistry {

	public static Enumeration listRoots(){
		Vector roots = new Vector();
		java.io.File[] drives = HostFolder.root().listFiles();
		if(drives != null){
			java.util.Arrays.sort(drives);
			for(int i = 0; i < drives.length; i++){
				if(drives[i].isDirectory()){
					roots.addElement(drives[i].getName() + ":/");
				}
			}
		}
		return roots.elements();
	}

}
