/*
 * Checks writing one stream as a zip entry and the numbering and size tracking of a multi-volume
 * zip target.
 */
package kd.data.disf.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import kd.data.disf.utils.IDataFileServiceUtil;
import kd.data.disf.utils.ZipStreamHelper;

public class ZipAndVolumeTest {

	@Test
	public void compressedEntryReadsBackByteForByte() throws Exception {
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// A 100-byte buffer forces many copy rounds; the return value is the count of bytes
			// copied, 10000 here.
			assertEquals(data.length, ZipStreamHelper.compressInputStream(new ByteArrayInputStream(data), zip, "a.bin", true, new byte[100]));
		}
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals("a.bin", in.getNextEntry().getName());
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			for (int n; (n = in.read(buf)) > 0;) {
				read.write(buf, 0, n);
			}
			assertArrayEquals(data, read.toByteArray());
		}
		// With a null input stream the helper returns -1.
		assertEquals(-1, ZipStreamHelper.compressInputStream(null, null, "x", true, null));
	}

	@Test
	public void volumesAreNumberedAndSwitchedBySize() {
		File template = new File(IDataFileServiceUtil.getLocalTempFolder(), "export.zip");
		MultipleVolumeZipFileInfo info = new MultipleVolumeZipFileInfo(template, "data.csv", 100);
		// Volume numbers go before the extension, in the template's folder: export.zip becomes
		// export_1.zip, then export_2.zip.
		assertEquals(new File(template.getParent(), "export_1.zip"), info.switchToNewVolume());
		// With a limit of 100, a running size of exactly 100 is not over it; one more byte is, and
		// needStartNewVolume then reports true until the next switch.
		assertFalse(info.increaseCurrentVolumnSize(100));
		assertTrue(info.increaseCurrentVolumnSize(1));
		assertTrue(info.needStartNewVolume());
		assertEquals("export_2.zip", info.switchToNewVolume().getName());
		assertFalse(info.needStartNewVolume());
		// The total keeps summing across volumes: 100 + 1 = 101.
		assertEquals(101, info.getTotalVolumnSize());
		// A template without an extension just gets the suffix: data becomes data_1.
		assertEquals("data_1", new MultipleVolumeZipFileInfo(new File("data"), "e", 1).switchToNewVolume().getName());
	}
}
