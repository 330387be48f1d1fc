/*
 * Tracks byte counts for output split into numbered volume files, and builds each volume's File
 * from a format template with one "%d" slot. A caller reports written sizes through
 * increaseCurrentVolumnSize, which says when the current volume has gone past the limit. The
 * caller then calls switchToNewVolume, which zeroes the per-volume count and returns the next
 * file, while the running total keeps growing. reset zeroes all three counters, so numbering
 * restarts at 1, but it leaves curFileName as it was.
 */
package kd.data.disf.file;

import java.io.File;

public class BaseMultipleVolumeFileInfo {

    protected String fileNameTemplate;
    protected File curFileName;
    /**
     * Number of volumes opened so far; switchToNewVolume pre-increments it, so the first volume
     * file is numbered 1.
     */
    protected int volumeCnt;
    protected long volumnSize;
    protected long currentVolumnSize;
    protected long totalVolumnSize;

    public BaseMultipleVolumeFileInfo(String fileNameTemplate, long volumnSize) {
        reset(fileNameTemplate, volumnSize);
    }

    public BaseMultipleVolumeFileInfo(File fileTemplate, long volumnSize) {
        reset(fileTemplate, volumnSize);
    }

    public final void reset(File fileTemplate, long volumnSize) {
        reset(createFileTemplateName(fileTemplate), volumnSize);
    }

    public final void reset(String fileTemplate, long volumnSize) {
        this.volumnSize = volumnSize;
        this.volumeCnt = 0;
        this.currentVolumnSize = 0;
        this.totalVolumnSize = 0;
        this.fileNameTemplate = fileTemplate;
    }

    /**
     * 生成分卷文件名模板：在文件名与扩展名之间插入卷号占位符"_%d"。
     */
    public static String createFileTemplateName(File fileTemplate) {
        StringBuilder buf = new StringBuilder();
        String nameBuf = null;
        // The parent directory is kept, and a separator is added only if it is missing; a bare
        // file name has no parent, so no directory part is written.
        if ((nameBuf = fileTemplate.getParent()) != null) {
            buf.append(nameBuf);
            if (!nameBuf.endsWith(File.separator)) {
                buf.append(File.separator);
            }
        }
        int suffixPos = -1;
        // Example: "/tmp/data.csv" becomes "/tmp/data_%d.csv" and "a.b.c" becomes "a.b_%d.c". With
        // a dot only at index 0 (".log") or no dot at all, "_%d" is appended at the end, giving
        // ".log_%d".
        if ((suffixPos = (nameBuf = fileTemplate.getName()).lastIndexOf('.')) > 0) {
            buf.append(nameBuf.substring(0, suffixPos)).append("_%d")
                    .append(nameBuf.substring(suffixPos));
        } else {
            buf.append(nameBuf).append("_%d");
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        return "MultipleVolumeFileInfo [fileNameTemplate=" + fileNameTemplate + ", curFileName=" + curFileName
                + ", volumeCnt=" + volumeCnt + ", volumnSize=" + volumnSize + ", currentVolumnSize="
                + currentVolumnSize + ", totalVolumnSize=" + totalVolumnSize + "]";
    }

    public boolean needStartNewVolume() {
        // The test is strictly greater: with a limit of 100, a volume holding exactly 100 is not
        // yet full, and 101 is.
        return currentVolumnSize > volumnSize;
    }

    public File switchToNewVolume() {
        currentVolumnSize = 0;
        // On a fresh object the first call returns the template formatted with 1, such as
        // "/tmp/data_1.csv"; curFileName stays null until this runs.
        return curFileName = new File(String.format(fileNameTemplate, ++volumeCnt));
    }

    public boolean increaseCurrentVolumnSize(long addSize) {
        // The total spans all volumes and is never cleared by switchToNewVolume.
        totalVolumnSize += addSize;
        // Adds first and then applies the needStartNewVolume test. Example: limit 100, current 90,
        // add 20 gives 110 > 100, so it returns true, and those 20 stay counted in the old volume.
        return (currentVolumnSize += addSize) > volumnSize;
    }

    public String getFileNameTemplate() {
        return this.fileNameTemplate;
    }

    public void setFileNameTemplate(String fileNameTemplate) {
        this.fileNameTemplate = fileNameTemplate;
    }

    public long getVolumnSize() {
        return this.volumnSize;
    }

    public void setVolumnSize(int volumnSize) {
        this.volumnSize = volumnSize;
    }

    public File getCurFileName() {
        return this.curFileName;
    }

    public int getVolumeCnt() {
        return this.volumeCnt;
    }

    public long getCurrentVolumnSize() {
        return this.currentVolumnSize;
    }

    public long getTotalVolumnSize() {
        return this.totalVolumnSize;
    }
}
