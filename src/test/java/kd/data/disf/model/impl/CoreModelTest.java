/*
 * Unit tests for the model classes in this package. The value-array models (BasePropModel,
 * IDataAnyValue and the tuples) are written as one "v" array and then rebuilt from that array.
 * BasePropModel is also loaded from DynamicObject data, including a bill whose entries are
 * restored by primary key after BusinessDataServiceHelper.save. IDataMutableArray is checked for
 * growing, merging, iterating and rebuilding from JSON. IDataBaseMutableArrayMap is checked for
 * lookup, aliasing, removal and rebuilding from JSON. Apart from that save, each test builds its
 * own data.
 */
package kd.data.disf.model.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.enums.DataUpdateResultTypeEnum;
import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.disf.utils.IDataValueUtil;

public class CoreModelTest {

	@Test
	public void vArrayModelsRoundTripThroughJson() {
		// The model is written as a single "v" array holding id, number and name, in that order,
		// and the assert fixes that order.
		String json = IDataJsonUtil.toJSONString(new BasePropModel(7L, "CNY", "Yuan"));
		assertEquals("{\"v\":[7,\"CNY\",\"Yuan\"]}", json);
		BasePropModel prop = JSON.parseObject(json, BasePropModel.class);
		// The id is compared through Number.intValue because the parsed id is only checked to be
		// some Number, not a Long.
		assertEquals(7, ((Number) prop.getId()).intValue());
		assertEquals("CNY", prop.getNumber());
		assertEquals("Yuan", prop.getName());

		// Only the parsed fields are checked for this model: the data type, the value and the ref
		// entity name.
		String anyJson = IDataJsonUtil.toJSONString(new IDataAnyValue(DataValueTypeEnum.Double, 2.5, "ref"));
		IDataAnyValue any = JSON.parseObject(anyJson, IDataAnyValue.class);
		assertEquals(DataValueTypeEnum.Double, any.getDataType());
		assertEquals(2.5, any.getValue());
		assertEquals("ref", any.getRefEntityName());

		String fourJson = IDataJsonUtil.toJSONString(new FourValueTuple<>(1, "b", true, "d"));
		assertEquals("{\"v\":[1,\"b\",true,\"d\"]}", fourJson);
		// Two rebuild paths are checked: the constructor that takes the raw "v" JSONArray, and
		// fastjson parseObject on the class. Both must return "d" as the fourth element.
		FourValueTuple<?, ?, ?, ?> four = new FourValueTuple<>(JSON.parseObject(fourJson).getJSONArray("v"));
		assertEquals("d", four.getL());
		assertEquals("d", JSON.parseObject(fourJson, FourValueTuple.class).getL());

		String threeJson = IDataJsonUtil.toJSONString(new ThreeValueTuple<>("k", 2, "v"));
		assertEquals("{\"v\":[\"k\",2,\"v\"]}", threeJson);
		ThreeValueTuple<?, ?, ?> three = new ThreeValueTuple<>(JSON.parseObject(threeJson).getJSONArray("v"));
		assertEquals("k", three.getKey());
		assertEquals(2, three.getElement());
		assertEquals("v", three.getValue());
	}

	@Test
	public void localeNameComesBackFromJsonObject() {
		// The name goes in as a LocaleString, yet after the round trip getName must return the
		// plain text.
		BasePropModel prop = new BasePropModel(1L, "n", new LocaleString("名称"));
		BasePropModel back = JSON.parseObject(IDataJsonUtil.toJSONString(prop), BasePropModel.class);
		assertEquals("名称", back.getName());
	}

	@Test
	public void anyValueRejectsUnsupportedTypeCode() {
		try {
			// The array holds a type code, a value and a ref entity name. The constructor must
			// throw IllegalArgumentException for this code, and the message must name Bool.
			new IDataAnyValue(JSON.parseArray("[6,true,null]"));
			// Reached only if the constructor did not throw.
			throw new AssertionError("Bool is not parsed from a value array");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("Bool"));
		}
	}

	/**
	 * Builds a minimal type with id, a String number and a LocaleString name, which are the
	 * properties these tests set and read back.
	 */
	private static DynamicObjectType baseDataType(String name) {
		DynamicObjectType type = new DynamicObjectType(name);
		type.addProperty(new DynamicProperty("id", Long.class));
		type.addProperty(new DynamicProperty("number", String.class));
		type.addProperty(new DynamicProperty("name", LocaleString.class));
		return type;
	}

	private static DynamicObject baseData(DynamicObjectType type, long id, String number, String name) {
		DynamicObject obj = new DynamicObject(type);
		obj.set("id", id);
		obj.set("number", number);
		obj.set("name", new LocaleString(name));
		return obj;
	}

	@Test
	public void modelsLoadFromDynamicObjects() {
		DynamicObjectType currencyType = baseDataType("bd_currency");
		DynamicObjectType entryType = baseDataType("bill_entry");
		// The bill has a base data reference (currency) and an entry collection, so both
		// single-reference and list extraction can be tested.
		DynamicObjectType billType = new DynamicObjectType("bill");
		billType.addProperty(new DynamicProperty("id", Long.class));
		billType.addProperty(new DynamicProperty("currency", DynamicObject.class));
		billType.addProperty(new DynamicProperty("entries", DynamicObjectCollection.class));

		BasePropModel model = new BasePropModel();
		model.loadFromDynamicObject(baseData(currencyType, 1L, "CNY", "人民币"), true);
		assertEquals(1L, model.getId());
		assertEquals("CNY", model.getNumber());
		assertEquals("人民币", model.getName());

		DynamicObject bill = new DynamicObject(billType);
		bill.set("id", 100L);
		bill.set("currency", baseData(currencyType, 2L, "USD", "美元"));
		DynamicObjectCollection entries = new DynamicObjectCollection(entryType);
		entries.add(baseData(entryType, 11L, "E1", "一"));
		entries.add(baseData(entryType, 12L, "E2", "二"));
		bill.set("entries", entries);
		// getBasePropModel follows the currency reference and turns the referenced object into a
		// model.
		assertEquals("USD", IDataValueUtil.getBasePropModel(bill, "currency").getNumber());
		// Each entry row becomes one BasePropModel, in row order, so index 1 is the E2 row.
		List<BasePropModel> rows = IDataValueUtil.getEntityObjectList(bill, "entries", BasePropModel.class);
		assertEquals(2, rows.size());
		assertEquals("E2", rows.get(1).getNumber());
		assertEquals("二", rows.get(1).getName());

		// 分录未加载时按主键从缓存重新加载整单
		BusinessDataServiceHelper.save(bill);
		// Only the id is set. The entries still come back as two rows, but the currency is not
		// restored and reads as null.
		DynamicObject partial = new DynamicObject(billType);
		partial.set("id", 100L);
		assertEquals(2, IDataValueUtil.getEntityObjectList(partial, "entries", BasePropModel.class).size());
		assertNull(IDataValueUtil.getBasePropModel(partial, "currency"));
	}

	@Test
	public void mutableArrayGrowsMergesAndRoundTrips() {
		// Trace: add(1) returns index 0. batchAdd returns indexes 1 and 2. setElementValue(5, 6)
		// grows the size to 6 with nulls at 3 and 4. removeByIndex(1) returns 2 and shifts the
		// rest left, giving [1, 3, null, null, 6].
		IDataMutableArray<Integer> array = new IDataMutableArray<>(Integer.class);
		assertEquals(0, array.add(1));
		assertArrayEquals(new int[] { 1, 2 }, array.batchAdd(new Integer[] { 2, 3 }));
		array.setElementValue(5, 6);
		assertEquals(6, array.size());
		assertNull(array.getByIndex(4));
		assertEquals(Integer.valueOf(2), array.removeByIndex(1));
		assertArrayEquals(new Integer[] { 1, 3, null, null, 6 }, array.getElementArray());

		// Trace: range 0..1 adds 10 to 1 and 3, giving 11 and 13, and reports Merged. Range 5..6
		// lies past the end; with true it appends 1 and 1 and reports New. The reversed range 2..1
		// reports Skip, and so does 7..8 past the end with false.
		assertEquals(DataUpdateResultTypeEnum.Merged, array.updateValues(0, 1, 10, (i, d, o, n) -> (o == null ? 0 : o) + n, false));
		assertEquals(DataUpdateResultTypeEnum.New, array.updateValues(5, 6, 1, (i, d, o, n) -> n, true));
		assertEquals(DataUpdateResultTypeEnum.Skip, array.updateValues(2, 1, 1, (i, d, o, n) -> n, true));
		assertEquals(DataUpdateResultTypeEnum.Skip, array.updateValues(7, 8, 1, (i, d, o, n) -> n, false));
		assertArrayEquals(new Integer[] { 11, 13, null, null, 6, 1, 1 }, array.getElementArray());

		// The iterator also returns the unset slots as null, so they count as 0: 11 + 13 + 6 + 1 +
		// 1 = 32.
		int sum = 0;
		for (Integer v : array) {
			sum += v == null ? 0 : v;
		}
		assertEquals(32, sum);

		String json = IDataJsonUtil.toJSONString(array);
		// back is built without an element class. setV on the raw parsed values must work out
		// Integer as the element class and return a typed Integer[].
		IDataMutableArray<Integer> back = new IDataMutableArray<>();
		back.setV(JSON.parseObject(json).getJSONArray("v").toArray());
		assertEquals(Integer.class, back.getElementClassType());
		Integer[] typed = back.getElementArray();
		assertArrayEquals(array.getElementArray(), typed);
	}

	@Test
	public void arrayWithoutElementsReadsAndGrows() {
		IDataMutableArray<Integer> array = new IDataMutableArray<>(Integer.class);
		// On an empty array, reading the range 0..2 returns an empty array instead of throwing.
		// Setting 0..1 to 7 grows the array to two slots.
		assertEquals(0, array.getByIndex(0, 2).length);
		array.setElementValue(0, 1, 7);
		assertArrayEquals(new Integer[] { 7, 7 }, array.getElementArray());
		IDataMutableArray<Integer> other = new IDataMutableArray<>(Integer.class);
		// An empty array with range 0..0 and growth allowed reports New.
		assertEquals(DataUpdateResultTypeEnum.New, other.updateValues(0, 0, 5, (i, d, o, n) -> n, true));
		assertEquals(0, new IDataMutableArray<>(1, Integer.class).getNullValuePosition(true));
		// getBigDecimal returns null when the addressed element is null.
		assertNull(new BasePropModel().getBigDecimal(new Object[] { null }, 0));
	}

	@Test
	public void arrayMapLooksUpByKeyAndRoundTrips() {
		// The constructor takes the value class first, then the key class.
		IDataBaseMutableArrayMap<String, BigDecimal> map = new IDataBaseMutableArrayMap<>(BigDecimal.class, String.class);
		// addValue returns the index of the new value: 0 for "a", then 1 for "b".
		assertEquals(0, map.addValue("a", BigDecimal.ONE));
		assertEquals(1, map.addValue("b", BigDecimal.TEN));
		// addIndex points the extra key "alias" at index 1, so "b" and "alias" both resolve to
		// TEN.
		map.addIndex("alias", 1);
		assertEquals(BigDecimal.TEN, map.get("alias"));
		assertTrue(map.contain("b"));
		assertEquals(Integer.valueOf(1), map.getIndex("b"));
		map.setValue("a", BigDecimal.ZERO);
		// setValue overwrites in place for the known key "a". For the unknown key "c" it appends,
		// at index 2.
		map.setValue("c", new BigDecimal("3"));
		assertEquals(BigDecimal.ZERO, map.get("a"));
		assertEquals(Integer.valueOf(2), map.getIndex("c"));

		// The entry iterator walks in index order: a, then b (skipped), then c.
		Iterator<Map.Entry<String, BigDecimal>> it = map.getEntryIterator();
		assertEquals("a", it.next().getKey());
		it.next();
		assertEquals(new BigDecimal("3"), it.next().getValue());
		// getEntryByIndex returns every key mapped to that index, here "b" and "alias", so the key
		// array has length 2.
		Map.Entry<String[], BigDecimal> multi = map.getEntryByIndex(1);
		assertEquals(2, multi.getKey().length);

		map.setNeedSerializeIndexMap(true);
		map.setNeedSerializKeyFetcher(true);
		String json = IDataJsonUtil.toJSONString(map);
		// Even with both flags set, the output has no "indexMap" field. The rebuilt map still
		// resolves "alias" and "c", so the key mapping travels inside the "v" array.
		assertFalse(json.contains("indexMap"));
		IDataBaseMutableArrayMap<String, BigDecimal> back = new IDataBaseMutableArrayMap<>(JSON.parseObject(json).getJSONArray("v"));
		assertEquals(BigDecimal.TEN, back.get("alias"));
		assertEquals(new BigDecimal("3"), back.get("c"));

		// remove returns the value of "b" and also drops "alias", which shared its index. "c"
		// keeps index 2 and the size stays 3, so the freed slot is not compacted.
		assertEquals(BigDecimal.TEN, map.remove("b"));
		assertFalse(map.contain("alias"));
		assertEquals(Integer.valueOf(2), map.getIndex("c"));
		assertEquals(3, map.size());
	}

	@Test
	public void arrayMapRestoresNumericKeysToKeyClass() {
		// fastjson parses a small JSON number such as 5 as Integer. get(5L) therefore passes only
		// if the rebuilt map converts its keys back to Long.
		IDataBaseMutableArrayMap<Long, String> map = new IDataBaseMutableArrayMap<>(String.class, Long.class);
		map.addValue(5L, "five");
		map.setNeedSerializeIndexMap(true);
		map.setNeedSerializKeyFetcher(true);
		JSONObject json = JSON.parseObject(IDataJsonUtil.toJSONString(map));
		IDataBaseMutableArrayMap<Long, String> back = new IDataBaseMutableArrayMap<>(json.getJSONArray("v"));
		assertEquals("five", back.get(5L));
	}
}
