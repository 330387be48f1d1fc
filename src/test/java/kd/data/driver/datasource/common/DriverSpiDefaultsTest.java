/*
 * Exercises the default methods of IDataProcessor and IDataSourceDriver through two minimal
 * implementations. SumProcessor declares two Integer inputs, so the defaults can list, map and
 * check parameters against them. ListDriver turns each query parameter into one row of a
 * ListResultSet. The consumer form of queryDataValues hands that set to a lambda and returns what
 * the lambda gives. The getFieldValues(Object) overload is checked through the collection size
 * that ListDriver returns.
 */
package kd.data.driver.datasource.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.data.driver.common.IDataProcessor;

public class DriverSpiDefaultsTest {

	/**
	 * Declares inputs a and b, both Integer. The default validation compares call arguments
	 * against these.
	 */
	static class SumProcessor implements IDataProcessor<Integer> {
		@Override
		public Integer process(Object... params) {
			// With true, a bad argument list throws IllegalArgumentException. The test expects
			// that exception for process(1, "x") and process(1), so the check must run before the
			// casts and the index access below.
			validateInputParams(true, params);
			return (Integer) params[0] + (Integer) params[1];
		}

		@Override
		public void setDataOutputProcessor(IDataProcessor dataOutputProcessor) {
		}

		@Override
		public Class[] getInputParamTypes() {
			return new Class[] { Integer.class, Integer.class };
		}

		@Override
		public String[] getInputParamNames() {
			return new String[] { "a", "b" };
		}

		@Override
		public Class<Integer> getOutputDataType() {
			return Integer.class;
		}
	}

	@Test
	public void processorValidatesParameters() {
		SumProcessor processor = new SumProcessor();
		assertEquals(Integer.valueOf(3), processor.process(1, 2));
		// Parameters are paired name to type in declared order, so index 1 has key "b".
		assertEquals("b", processor.getInputParams().get(1).getKey());
		// The template map keeps the declared order a, b.
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(processor.getInputParamTemplateMap().keySet().toArray()));
		// A matching type gives -1. Integer declared and String given gives 2.
		assertEquals(-1, processor.validateInputParamType(Integer.class, Integer.class));
		assertEquals(2, processor.validateInputParamType(Integer.class, String.class));
		// With throwing off, a missing second argument and a wrong-typed one both return the same
		// code 2 instead of throwing.
		assertEquals(2, processor.validateInputParams(false, 1));
		assertEquals(2, processor.validateInputParams(false, 1, "x"));
		try {
			processor.process(1, "x");
			throw new AssertionError();
		} catch (IllegalArgumentException expected) {
		}
		try {
			processor.process(1);
			throw new AssertionError();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Result set over a list, of which the test only uses hasNext and next. The consumer in this
	 * test only counts rows, so next advances the iterator and returns no row object.
	 */
	static class ListResultSet implements IDataQueryResultSet<List<Object>, Object> {
		private final Iterator<Object> rows;

		ListResultSet(List<Object> rows) {
			this.rows = rows.iterator();
		}

		@Override
		public IDataQueryResultMeta getRowMeta() {
			return null;
		}

		@Override
		public List<Object> getSource() {
			return null;
		}

		@Override
		public int getSize() {
			return 0;
		}

		@Override
		public boolean supportGetSize() {
			return false;
		}

		@Override
		public boolean supportPeekFirstRow() {
			return false;
		}

		@Override
		public Object peekFirstRow() {
			return null;
		}

		@Override
		public boolean hasNext() {
			return rows.hasNext();
		}

		@Override
		public IDataQueryResultDataRow<Object> next() {
			rows.next();
			return null;
		}
	}

	/**
	 * Driver whose only working methods are queryDataValues, which builds a ListResultSet, and
	 * getFieldValues.
	 */
	static class ListDriver implements IDataSourceDriver {
		@Override
		public String getDriverKey() {
			return "list";
		}

		@Override
		public String getDriverVersion() {
			return "1";
		}

		@Override
		public Class getMethodReturnType(String methodName, Object... methodParam) {
			return null;
		}

		@Override
		public boolean supportMethod(String methodName, Object... methodParam) {
			return false;
		}

		@Override
		public boolean supportFunction(DataSourceDriverCommonFunc func, Object... methodParam) {
			return false;
		}

		@Override
		public Object getParamValue(String queryParamName, Object... methodParam) {
			return null;
		}

		@Override
		public Collection<Object> getSrcFields(String methodName, Object... methodParam) {
			return null;
		}

		@Override
		public Object getFieldValues(Collection<Object> fieldModels, Object... queryParamValues) {
			// Returning the collection size lets the test see how many field models an overload
			// handed over.
			return fieldModels.size();
		}

		@Override
		public <DIM_NUMBER extends Serializable, DIM_MEM_ID extends Serializable> IColumnValueConverter<DIM_NUMBER, Object[][]> getColumnValueConverter(
				IDimFieldConverterQueryInfo<DIM_NUMBER, DIM_MEM_ID> queryInfo) {
			return null;
		}

		@Override
		public IDataQueryResultSet queryDataValues(IQueryRequesterInfo queryParams) {
			// Each query parameter becomes one row: request("r1", "r2") gives two rows.
			return new ListResultSet(Arrays.asList(queryParams.getQueryParams()));
		}
	}

	/**
	 * Request carrying only query parameters, with no filters or ordering and page size and
	 * position 0.
	 */
	static IQueryRequesterInfo request(Object... params) {
		return new IQueryRequesterInfo() {
			@Override
			public Object[] getQueryParams() {
				return params;
			}

			@Override
			public Map<String, List<Object>> getQueryFilterParams() {
				return null;
			}

			@Override
			public Object[] getQueryOrderParams() {
				return null;
			}

			@Override
			public long getPageSize() {
				return 0;
			}

			@Override
			public long getPagePos() {
				return 0;
			}
		};
	}

	@Test
	public void driverQueriesThroughConsumer() {
		ListDriver driver = new ListDriver();
		// With no parameters the set is empty, and the driver's default returns null, not the
		// consumer's "called".
		assertNull(driver.queryDataValues(request(), (rs, req) -> "called"));
		// Counts rows by draining the set: two parameters give 2.
		Integer count = driver.queryDataValues(request("r1", "r2"), (rs, req) -> {
			int n = 0;
			while (rs.hasNext()) {
				rs.next();
				n++;
			}
			return n;
		});
		assertEquals(Integer.valueOf(2), count);
		// A single field model "f" reaches the collection form as one element, so the size is 1.
		assertEquals(1, driver.getFieldValues("f"));
	}
}
