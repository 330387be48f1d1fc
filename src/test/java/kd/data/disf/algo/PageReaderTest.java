package kd.data.disf.algo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.dataset.SettableArrayRow;
import kd.data.disf.qing.CacheParamTest;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.driver.datasource.common.IColumnValueConverter;

public class PageReaderTest {

	/** 层级维度(类别0)转为两个分组，其它维度转为"类别:值" */
	static class Converter implements IColumnValueConverter<Object, Object[][]> {
		private static final long serialVersionUID = 1L;

		final boolean hierarchy;

		Converter(boolean hierarchy) {
			this.hierarchy = hierarchy;
		}

		@Override
		public Object[][] convert(int category, Object srcValue, Object... controlParam) {
			if (hierarchy && category == 0) {
				return new Object[][] { { 1L, 0L, srcValue + " one" }, { 2L, 0L, srcValue + " two" } };
			}
			return new Object[][] { { category + ":" + srcValue } };
		}

		@Override
		public int getCategoryCnt(int category) {
			return 1;
		}
	}

	/** 层级维度按编码逐级上卷：D111 -> D11 -> D1，D2为顶级，DX没有层级 */
	static class CodeConverter extends Converter {
		private static final long serialVersionUID = 1L;

		CodeConverter() {
			super(true);
		}

		@Override
		public Object[][] convert(int category, Object srcValue, Object... controlParam) {
			if (category != 0) {
				return super.convert(category, srcValue, controlParam);
			}
			String code = (String) srcValue;
			if ("DX".equals(code)) {
				return null;
			}
			Object[][] groups = new Object[code.length() - 1][];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = new Object[] { code.substring(0, code.length() - i), 0L, "" };
			}
			return groups;
		}
	}

	static IDataSetRowDataPageReader reader(int pageSize, boolean colToRow, boolean hierarchy) {
		return reader(pageSize, colToRow, new Converter(hierarchy));
	}

	static IDataSetRowDataPageReader reader(int pageSize, boolean colToRow, Converter converter) {
		IDataQingDataProviderCacheParam param = CacheParamTest.param(colToRow, converter.hierarchy);
		param.setDimGroupConverter(converter);
		Map<Object, Integer> transKeyMap = new HashMap<>();
		transKeyMap.put("actual", 0);
		transKeyMap.put("budget", 1);
		param.setTransKeyMap(transKeyMap);
		param.addOriginalDimNumberMap("entity", "none");
		return new IDataSetRowDataPageReaderBuilder(pageSize, param).build();
	}

	/** 读取协议：页满时换页并重新读入同一行，最后flush */
	static List<String> readAll(IDataSetRowDataPageReader reader, Object[]... rows) {
		List<String> result = new ArrayList<>();
		for (Object[] values : rows) {
			SettableArrayRow row = new SettableArrayRow(null);
			row.setValues(values);
			if (reader.fetchFromDataRow(row) >= reader.getPageSize()) {
				reader.resetToNew().forEach(r -> result.add(Arrays.toString(r)));
				result.add("--page--");
				reader.fetchFromDataRow(row);
			}
		}
		reader.flush().forEach(r -> result.add(Arrays.toString(r)));
		return result;
	}

	@Test
	public void originalModeReadsEveryRowAcrossPages() {
		List<String> rows = readAll(reader(2, false, false), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "actual", "o2", "a1", 20 }, new Object[] { "budget", "o2", "a1", 30 });
		assertEquals(Arrays.asList("[0:actual, 1:o1, 2:a1, 10]", "[0:actual, 1:o2, 2:a1, 20]", "--page--",
				"[0:budget, 1:o2, 2:a1, 30]"), rows);
	}

	@Test
	public void colToRowFoldsMeasureTypesIntoOneRow() {
		List<String> rows = readAll(reader(1, true, false), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "budget", "o1", "a1", 20 }, new Object[] { "actual", "o2", "a1", 30 },
				new Object[] { "budget", "o2", "a1", 40 });
		assertEquals(Arrays.asList("[0:o1, 1:a1, 10, 20]", "--page--", "[0:o2, 1:a1, 30, 40]"), rows);
	}

	@Test
	public void hierarchyMemberExpandsToOneRowPerGroup() {
		List<String> rows = readAll(reader(3, false, true), new Object[] { "o1", "actual", "a1", 10 },
				new Object[] { "o2", "actual", "a1", 20 });
		assertEquals(Arrays.asList("[1, 0, o1 one, 1:actual, 2:a1, 10]", "[2, 0, o1 two, 1:actual, 2:a1, 10]",
				"--page--", "[1, 0, o2 one, 1:actual, 2:a1, 20]", "[2, 0, o2 two, 1:actual, 2:a1, 20]"), rows);
	}

	@Test
	public void hierarchyColToRowCarriesEveryMeasureTypeInEachGroup() {
		List<String> rows = readAll(reader(4, true, true), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "budget", "o1", "a1", 20 }, new Object[] { "actual", "o2", "a1", 30 },
				new Object[] { "budget", "o2", "a1", 40 });
		assertEquals(Arrays.asList("[1, 0, o1 one, 1:a1, 10, 20]", "[2, 0, o1 two, 1:a1, 10, 20]",
				"[1, 0, o2 one, 1:a1, 30, 40]", "[2, 0, o2 two, 1:a1, 30, 40]"), rows);
	}

	@Test
	public void hierarchyReadersKeepEveryRowOnceAndDropUnknownKeys() {
		List<String> rows = readAll(reader(4, false, new CodeConverter()), new Object[] { "D1", "actual", "a1", 10 },
				new Object[] { "D2", "actual", "a2", 30 }, new Object[] { "D111", "actual", "a2", 40 },
				new Object[] { "D11", "actual", "a1", 20 }, new Object[] { "DX", "actual", "a1", 99 },
				new Object[] { "D2", "actual", "a1", 50 });
		assertEquals(Arrays.asList("[D1, 0, , 1:actual, 2:a1, 10]", "[D2, 0, , 1:actual, 2:a2, 30]", "--page--",
				"[D111, 0, , 1:actual, 2:a2, 40]", "[D11, 0, , 1:actual, 2:a2, 40]", "[D1, 0, , 1:actual, 2:a2, 40]",
				"--page--", "[D11, 0, , 1:actual, 2:a1, 20]", "[D1, 0, , 1:actual, 2:a1, 20]",
				"[D2, 0, , 1:actual, 2:a1, 50]"), rows);

		rows = readAll(reader(4, true, new CodeConverter()), new Object[] { "actual", "DX", "a1", 99 },
				new Object[] { "budget", "DX", "a1", 98 }, new Object[] { "actual", "D11", "a1", 10 },
				new Object[] { "budget", "D11", "a1", 11 }, new Object[] { "actual", "D2", "a2", 20 },
				new Object[] { "budget", "D2", "a2", 21 }, new Object[] { "actual", "DX", "a1", 97 },
				new Object[] { "budget", "DX", "a1", 96 });
		assertEquals(Arrays.asList("[D11, 0, , 1:a1, 10, 11]", "[D1, 0, , 1:a1, 10, 11]", "[D2, 0, , 1:a2, 20, 21]"), rows);
	}
}
