/*
 * Stand-in for the Kingdee Cosmic platform class kd.bos.cache.TempFileOutput:
 * an output stream into a new temporary file.
 */
package kd.bos.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TempFileOutput extends FileOutputStream {

	public TempFileOutput(File file) throws FileNotFoundException {
		super(file);
	}
}
