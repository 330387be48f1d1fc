/*
 * Copies an input stream into a zip output stream and returns the number of bytes copied. It can
 * open a named entry before the copy and close it afterwards. Neither stream is closed, so the
 * caller still owns both.
 */
package kd.data.disf.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipStreamHelper {

  private ZipStreamHelper() {

  }

  private static boolean notEmpty(String source) {
    return source != null && !"".equals(source.trim());
  }

  /**
   * Returns -1 if either stream is null. A null or blank entry name opens no new entry, so the
   * bytes go into the entry that is already open.
   */
  public static long compressInputStream(InputStream srcInputStream, ZipOutputStream zipOutputStream,
                                         String newEntryName, boolean autoCloseEntry, byte[] readBuffer) throws IOException {
    if(srcInputStream == null || zipOutputStream == null){
      return -1;
    }
    if(notEmpty(newEntryName)) {
      zipOutputStream.putNextEntry(new ZipEntry(newEntryName));
    }
    if(readBuffer == null) {
      // When no buffer is given, a 4096-byte buffer is used; passing one lets repeated calls reuse
      // it.
      readBuffer = new byte[1024 * 4];
    }
    long totalLength = 0;
    int length;
    // The loop ends when read returns -1 at end of stream. The total is kept in a long, so inputs
    // larger than 2 GB still count correctly.
    while ((length = srcInputStream.read(readBuffer)) > 0) {
      zipOutputStream.write(readBuffer, 0, length);
      totalLength += length;
    }
    if(autoCloseEntry) {
      zipOutputStream.closeEntry();
    }
    return totalLength;
  }


}
