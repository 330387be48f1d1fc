/*
 * Adds zip settings to the volume tracker: the entry name used inside each volume, a Deflater
 * compression level and a ZipEntry method, both starting at library defaults. The int volume size
 * given to either constructor is widened to the base class's long limit.
 */
package kd.data.disf.file;

import java.io.File;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;

public class MultipleVolumeZipFileInfo extends BaseMultipleVolumeFileInfo {
    protected String entryName;
    /**
     * DEFAULT_COMPRESSION is -1, which Deflater treats as its default level; 0 to 9 select
     * explicit levels.
     */
    protected int compressLevel = Deflater.DEFAULT_COMPRESSION;
    /**
     * Holds a ZipEntry method constant; DEFLATED by default, STORED being the library's
     * uncompressed alternative.
     */
    protected int storeMode = ZipEntry.DEFLATED;

    public MultipleVolumeZipFileInfo(File fileTemplate, String entryName, int volumnSize) {
        super(fileTemplate, volumnSize);
        this.entryName = entryName;
    }

    public MultipleVolumeZipFileInfo(String fileNameTemplate, String entryName, int volumnSize) {
        super(fileNameTemplate, volumnSize);
        this.entryName = entryName;
    }

    public String getEntryName() {
        return this.entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public int getCompressLevel() {
        return this.compressLevel;
    }

    public void setCompressLevel(int compressLevel) {
        this.compressLevel = compressLevel;
    }

    public int getStoreMode() {
        return this.storeMode;
    }

    public void setStoreMode(int storeMode) {
        this.storeMode = storeMode;
    }
}
