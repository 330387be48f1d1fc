/*
 * Checks that the wrapper iterates a given list of Object[] rows, takes its row meta and
 * environment from the source data set, and leaves the list empty after close.
 */
package kd.data.disf.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractDataSet;
import kd.bos.algo.dataset.InnerRowIterator;

public class RawDataToDataSetWrapperTest {

	@Test
	public void iteratesRawRowsWithSourceMeta() {
		RowMeta meta = new RowMeta();
		// The source only supplies meta and environment; its iterator is never used, since rows
		// come from the wrapped list.
		AbstractDataSet source = new AbstractDataSet("source", "env") {
			@Override
			protected InnerRowIterator createIterator() {
				return null;
			}

			@Override
			protected RowMeta createTargetRowMeta() {
				return meta;
			}

			@Override
			public void realClose() {
			}
		};
		// A growable ArrayList, because the test expects close to leave it empty.
		List<Object[]> data = new ArrayList<>(Arrays.asList(new Object[] { 1L, "a" }, new Object[] { 2L, "b" }));
		RawDataToDataSetWrapper wrapper = new RawDataToDataSetWrapper("raw", source, data);
		assertSame(meta, wrapper.getRowMeta());
		assertEquals("env", wrapper.getEnvironment());
		List<String> seen = new ArrayList<>();
		for (Row row : wrapper) {
			seen.add(row.get(0) + "=" + row.get(1));
		}
		assertEquals(Arrays.asList("1=a", "2=b"), seen);
		wrapper.close();
		assertTrue(data.isEmpty());
	}
}
