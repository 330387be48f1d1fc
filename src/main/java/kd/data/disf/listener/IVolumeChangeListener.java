package kd.data.disf.listener;

import java.io.File;

/**
 * Called when a zip volume part changes. index identifies the part within the whole zip file.
 */
public interface IVolumeChangeListener {
	
	/**
	 * @param zipFile ZipFile Object
	 * @param volumeZipFile Volume Part Of ZipFile 
	 * @param index Volume Index
	 * @param totalVolumeSize ZipFile Total Size
	 * @param volumeUnCompressedSize Planed Compressed Byte Size 
	 */
	boolean onVolumeChange(File zipFile,File volumeZipFile,int index,long totalVolumeSize,long volumeUnCompressedSize);
}
