/*
 * Checks the page reader from IDataSetRowDataPageReaderBuilder against hand-built rows, driven by
 * the paging protocol in readAll. The reader helpers fill a cache param with a test converter, a
 * measure-type map sending "actual" to column 0 and "budget" to column 1, and an entity mapping,
 * then build with a page size. Converters mark each converted value with its category, so the
 * expected strings show which columns went through conversion and under which index. The tests
 * cover plain rows, folding measure types into columns, expanding hierarchy members into one row
 * per group, dropping keys with no groups, and a leading merged date.
 */
package kd.data.disf.algo;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.data.disf.qing.CacheParamTest;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.disf.qing.IDataQingDataProviderCacheParam.FieldTypeEnum;
import kd.data.disf.utils.IDataDateUtil;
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
			// In hierarchy mode category 0 returns two three-value groups that replace the
			// dimension column: "o1" becomes rows starting [1, 0, o1 one] and [2, 0, o1 two].
			if (hierarchy && category == 0) {
				return new Object[][] { { 1L, 0L, srcValue + " one" }, { 2L, 0L, srcValue + " two" } };
			}
			// Other categories give one single-value group "category:value", so in original mode
			// "actual" in the first column prints as 0:actual.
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
				// A null result means the member has no groups; the tests expect every row keyed
				// by DX to vanish.
				return null;
			}
			// One group per prefix of two or more characters, longest first: D111 gives D111, D11
			// and D1, while D2 and D1 each give only themselves.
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
		return reader(pageSize, CacheParamTest.param(colToRow, converter.hierarchy), converter);
	}

	/**
	 * Sets the converter, the measure-type column map and an entity mapping on the param before
	 * building, so each test only picks page size and mode.
	 */
	static IDataSetRowDataPageReader reader(int pageSize, IDataQingDataProviderCacheParam param, Converter converter) {
		param.setDimGroupConverter(converter);
		Map<Object, Integer> transKeyMap = new HashMap<>();
		transKeyMap.put("actual", 0);
		transKeyMap.put("budget", 1);
		param.setTransKeyMap(transKeyMap);
		param.addOriginalDimNumberMap("entity", "none");
		return new IDataSetRowDataPageReaderBuilder(pageSize, param).build();
	}

	/** 科目也按编码上卷，aX没有层级；刚性期间(类别4)没有转码 */
	static class LevelConverter extends CodeConverter {
		private static final long serialVersionUID = 1L;

		@Override
		public Object[][] convert(int category, Object srcValue, Object... controlParam) {
			// Category 4 and the account aX return null, so rows holding them have no groups.
			if (category == 4 || "aX".equals(srcValue)) {
				return null;
			}
			// Category 1 passes through as a single group of the raw value, while category 0 still
			// rolls up by code through CodeConverter.
			return category == 1 ? new Object[][] { { srcValue, 0L, "" } } : super.convert(category, srcValue, controlParam);
		}
	}

	/** 读取协议：页满时换页并重新读入同一行，最后flush */
	static List<String> readAll(IDataSetRowDataPageReader reader, Object[]... rows) {
		List<String> result = new ArrayList<>();
		for (Object[] values : rows) {
			SettableArrayRow row = new SettableArrayRow(null);
			row.setValues(values);
			// A fetch reaching the page size closes the page: resetToNew returns its rows, a
			// marker is recorded, and the same row is fetched again into the new page. The
			// expected outputs list each source row once, so the fetch that signals a full page
			// has not kept that row.
			if (reader.fetchFromDataRow(row) >= reader.getPageSize()) {
				reader.resetToNew().forEach(r -> result.add(Arrays.toString(r)));
				result.add("--page--");
				reader.fetchFromDataRow(row);
			}
		}
		// flush returns the rows still held in the last page, which would otherwise be lost.
		reader.flush().forEach(r -> result.add(Arrays.toString(r)));
		return result;
	}

	@Test
	public void originalModeReadsEveryRowAcrossPages() {
		// Page size 2: the first two rows fill a page and the third starts the second page.
		List<String> rows = readAll(reader(2, false, false), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "actual", "o2", "a1", 20 }, new Object[] { "budget", "o2", "a1", 30 });
		assertEquals(Arrays.asList("[0:actual, 1:o1, 2:a1, 10]", "[0:actual, 1:o2, 2:a1, 20]", "--page--",
				"[0:budget, 1:o2, 2:a1, 30]"), rows);
	}

	@Test
	public void colToRowFoldsMeasureTypesIntoOneRow() {
		// In colToRow mode "actual" and "budget" for the same o1/a1 key merge into one row with
		// values in map order, 10 then 20; the measure-type column is dropped, so o1 becomes
		// category 0 and a1 category 1. With page size 1 the o2 key starts a new page.
		List<String> rows = readAll(reader(1, true, false), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "budget", "o1", "a1", 20 }, new Object[] { "actual", "o2", "a1", 30 },
				new Object[] { "budget", "o2", "a1", 40 });
		assertEquals(Arrays.asList("[0:o1, 1:a1, 10, 20]", "--page--", "[0:o2, 1:a1, 30, 40]"), rows);
	}

	@Test
	public void hierarchyMemberExpandsToOneRowPerGroup() {
		// Page size 3: o1 fills two slots and o2's two groups would make four, so the page closes
		// after o1 and both o2 groups go to the next page together.
		List<String> rows = readAll(reader(3, false, true), new Object[] { "o1", "actual", "a1", 10 },
				new Object[] { "o2", "actual", "a1", 20 });
		assertEquals(Arrays.asList("[1, 0, o1 one, 1:actual, 2:a1, 10]", "[2, 0, o1 two, 1:actual, 2:a1, 10]",
				"--page--", "[1, 0, o2 one, 1:actual, 2:a1, 20]", "[2, 0, o2 two, 1:actual, 2:a1, 20]"), rows);
	}

	@Test
	public void hierarchyColToRowCarriesEveryMeasureTypeInEachGroup() {
		// Each group row carries both measure values, so four source rows give four rows, all on
		// one page of four.
		List<String> rows = readAll(reader(4, true, true), new Object[] { "actual", "o1", "a1", 10 },
				new Object[] { "budget", "o1", "a1", 20 }, new Object[] { "actual", "o2", "a1", 30 },
				new Object[] { "budget", "o2", "a1", 40 });
		assertEquals(Arrays.asList("[1, 0, o1 one, 1:a1, 10, 20]", "[2, 0, o1 two, 1:a1, 10, 20]",
				"[1, 0, o2 one, 1:a1, 30, 40]", "[2, 0, o2 two, 1:a1, 30, 40]"), rows);
	}

	@Test
	public void hierarchyReadersKeepEveryRowOnceAndDropUnknownKeys() {
		// Page size 4: D1 and D2 take two slots and D111 would add three, so a page break comes
		// first; D11 then adds two rows to those three, breaking again; DX is dropped and D2 with
		// a1 joins the last page.
		List<String> rows = readAll(reader(4, false, new CodeConverter()), new Object[] { "D1", "actual", "a1", 10 },
				new Object[] { "D2", "actual", "a2", 30 }, new Object[] { "D111", "actual", "a2", 40 },
				new Object[] { "D11", "actual", "a1", 20 }, new Object[] { "DX", "actual", "a1", 99 },
				new Object[] { "D2", "actual", "a1", 50 });
		assertEquals(Arrays.asList("[D1, 0, , 1:actual, 2:a1, 10]", "[D2, 0, , 1:actual, 2:a2, 30]", "--page--",
				"[D111, 0, , 1:actual, 2:a2, 40]", "[D11, 0, , 1:actual, 2:a2, 40]", "[D1, 0, , 1:actual, 2:a2, 40]",
				"--page--", "[D11, 0, , 1:actual, 2:a1, 20]", "[D1, 0, , 1:actual, 2:a1, 20]",
				"[D2, 0, , 1:actual, 2:a1, 50]"), rows);

		// In colToRow mode both DX key pairs are dropped, D11 expands to D11 and D1 each carrying
		// 10 and 11, and D2 gives one row with 20 and 21.
		rows = readAll(reader(4, true, new CodeConverter()), new Object[] { "actual", "DX", "a1", 99 },
				new Object[] { "budget", "DX", "a1", 98 }, new Object[] { "actual", "D11", "a1", 10 },
				new Object[] { "budget", "D11", "a1", 11 }, new Object[] { "actual", "D2", "a2", 20 },
				new Object[] { "budget", "D2", "a2", 21 }, new Object[] { "actual", "DX", "a1", 97 },
				new Object[] { "budget", "DX", "a1", 96 });
		assertEquals(Arrays.asList("[D11, 0, , 1:a1, 10, 11]", "[D1, 0, , 1:a1, 10, 11]", "[D2, 0, , 1:a2, 20, 21]"), rows);
	}

	@Test
	public void hierarchyKeyWithoutGroupsIsDroppedWhole() {
		Map<String, FieldTypeEnum> dimTypes = new LinkedHashMap<>();
		dimTypes.put("org", FieldTypeEnum.HierarchyType);
		dimTypes.put("account", FieldTypeEnum.HierarchyType);
		// Org and account are both hierarchies here; aX has no groups, so the D11 row is dropped
		// entirely even though D11 would roll up, and the D2/a1 row keeps both converted columns
		// as three values each.
		List<String> rows = readAll(reader(4, CacheParamTest.param(false, dimTypes), new LevelConverter()),
				new Object[] { "D11", "aX", "actual", 10 }, new Object[] { "D2", "a1", "actual", 20 });
		assertEquals(Arrays.asList("[D2, 0, , a1, 0, , 2:actual, 20]"), rows);

		IDataQingDataProviderCacheParam param = CacheParamTest.param(false, true);
		param.addOriginalDimNumberMap("entity", "org");
		// With year and period set as rigid condition members and category 4 returning null in
		// LevelConverter, the test expects no output rows at all.
		param.addRigidConditionDimMemMap("year", "FY2024");
		param.addRigidConditionDimMemMap("period", "M_M13");
		assertEquals(Arrays.asList(), readAll(reader(4, param, new LevelConverter()), new Object[] { "D2", "actual", "a1", 20 }));
	}

	@Test
	public void mergedDateComesFirstAtTheStartOfItsMonth() {
		// Builds a fact entity with string year and period and a BigDecimal amount, each mapped to
		// an output of the same name, so the param is filled from entity metadata rather than from
		// CacheParamTest.
		MainEntityType fact = new MainEntityType("fact");
		Map<String, String> outputs = new LinkedHashMap<>();
		for (String name : new String[] { "year", "period", "amount" }) {
			fact.addProperty(CacheParamTest.named(new DynamicProperty(null, name.equals("amount") ? BigDecimal.class : String.class), name, name));
			outputs.put(name, name);
		}
		IDataQingDataProviderCacheParam param = new IDataQingDataProviderCacheParam(1L, "fact", "事实表", null);
		// With merged date on, each row starts with the millisecond time of the first day of the
		// month named by year and period: FY2024 with M_M01 gives 1 Jan 2024 and M_M02 gives 1 Feb
		// 2024, ahead of the converted year and period.
		param.setMergedate(true);
		param.addFieldsFromEntityType(false, fact, Collections.emptySet(), Collections.emptyList(), null, outputs, null);
		param.setDimGroupConverter(new Converter(false));
		List<String> rows = readAll(new IDataSetRowDataPageReaderBuilder(2, param).build(),
				new Object[] { "FY2024", "M_M01", 10 }, new Object[] { "FY2024", "M_M02", 20 });
		assertEquals(Arrays.asList("[" + IDataDateUtil.getDate(2024, 1, 1).getTime() + ", 0:FY2024, 1:M_M01, 10]",
				"[" + IDataDateUtil.getDate(2024, 2, 1).getTime() + ", 0:FY2024, 1:M_M02, 20]"), rows);
	}
}
