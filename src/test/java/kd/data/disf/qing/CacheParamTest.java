/*
 * Tests how IDataQingDataProviderCacheParam builds, from an entity type, the fact-table select
 * list, the Qing column metadata and a [read, write] index pair per field. factEntity builds an
 * in-memory entity: a String measure-type field, two base data dimensions and a BigDecimal amount.
 * param passes it to addFieldsFromEntityType, with or without a hierarchy dimension. The tests
 * compare the select order, the column order and the index pairs for the flat and the hierarchy
 * cases.
 */
package kd.data.disf.qing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;
import kd.data.disf.qing.IDataQingDataProviderCacheParam.FieldTypeEnum;

public class CacheParamTest {

	/**
	 * Sets the name and the display caption and returns the same property, so it can be created
	 * inline inside addProperty.
	 */
	public static DynamicProperty named(DynamicProperty prop, String name, String caption) {
		prop.setName(name);
		prop.setDisplayName(new LocaleString(caption));
		return prop;
	}

	/** 事实表：度量类型、组织、科目两个维度，以及一个金额 */
	public static MainEntityType factEntity() {
		MainEntityType fact = new MainEntityType("fact");
		fact.addProperty(named(new DynamicProperty(null, String.class), "mtype", "度量类型"));
		fact.addProperty(named(new BasedataProp(), "org", "组织"));
		fact.addProperty(named(new BasedataProp(), "account", "科目"));
		fact.addProperty(named(new DynamicProperty(null, BigDecimal.class), "amount", "金额"));
		return fact;
	}

	public static IDataQingDataProviderCacheParam param(boolean colToRow, boolean hierarchy) {
		// With hierarchy, only org is marked HierarchyType. Without it, null is passed, which also
		// turns off setNeedDimHierarchy in the overload below.
		return param(colToRow, hierarchy ? Collections.singletonMap("org", FieldTypeEnum.HierarchyType) : null);
	}

	public static IDataQingDataProviderCacheParam param(boolean colToRow, Map<String, FieldTypeEnum> dimTypes) {
		IDataQingDataProviderCacheParam param = new IDataQingDataProviderCacheParam(1L, "fact", "事实表", null);
		param.setNeedColumnToRowTransformation(colToRow);
		param.setNeedDimHierarchy(dimTypes != null);
		Map<String, String> outputs = new LinkedHashMap<>();
		// Each field maps to an output of the same name. The LinkedHashMap keeps the insertion
		// order of the four fields.
		for (String dim : new String[] { "mtype", "org", "account", "amount" }) {
			outputs.put(dim, dim);
		}
		param.addFieldsFromEntityType(colToRow, factEntity(), Collections.emptySet(), Arrays.asList("mtype"), dimTypes,
				outputs, null);
		return param;
	}

	static List<String> keys(List<Field> fields) {
		return fields.stream().map(Field::getKey).collect(Collectors.toList());
	}

	@Test
	public void fieldsAndIndexesFromEntityType() {
		IDataQingDataProviderCacheParam param = param(false, false);
		// Base data fields are selected through their ".name" path. In the flat case, select order
		// and column order both follow the entity order.
		assertEquals("mtype,org.name,account.name,amount", param.getFactTableSelectFields());
		QingMeta meta = param.getQingAPITableBuilder().buildQingMeta();
		assertEquals(Arrays.asList("mtype", "org.name", "account.name", "amount"), keys(meta.getColumns()));
		// The first number is the field's position in the select list and the second its position
		// among the Qing columns. In the flat case the two are equal.
		assertArrayEquals(new Integer[] { 3, 3 }, param.getBaseFieldReadWriteIndexs().get("amount"));
		Map<String, Integer[]> rowKeys = param.getRowKeyDimReadWriteIndexs();
		assertArrayEquals(new Integer[] { 1, 1 }, rowKeys.get("org.name"));
		assertArrayEquals(new Integer[] { 2, 2 }, rowKeys.get("account.name"));
		assertTrue(param.validateCacheParam());
	}

	@Test
	public void hierarchyDimensionTakesThreeColumns() {
		IDataQingDataProviderCacheParam param = param(false, true);
		// The hierarchy dimension org moves to the front and is selected as the raw reference, not
		// through ".name".
		assertEquals("org,mtype,account.name,amount", param.getFactTableSelectFields());
		Map<String, Integer[]> rowKeys = param.getRowKeyDimReadWriteIndexs();
		// org expands to three output columns (id, parentId, displayName), so every later field's
		// write index moves up by 2: mtype is read at 1 and written at 3, and amount is read at 3
		// and written at 5.
		assertArrayEquals(new Integer[] { 0, 0 }, rowKeys.get("org"));
		assertArrayEquals(new Integer[] { 1, 3 }, rowKeys.get("mtype"));
		assertArrayEquals(new Integer[] { 2, 4 }, rowKeys.get("account.name"));
		assertArrayEquals(new Integer[] { 3, 5 }, param.getBaseFieldReadWriteIndexs().get("amount"));
		// The hierarchy column list holds org's read index, 0.
		assertEquals(Arrays.asList(0), param.getHierarchyDimColIndexs());
		QingMeta meta = param.getQingAPITableBuilder().buildQingMeta();
		assertEquals(Arrays.asList("org_id", "org_parentId", "org_displayName", "mtype", "account.name", "amount"),
				keys(meta.getColumns()));
		// Exactly one parent-child dimension is registered, the one for org.
		assertEquals(1, meta.getParentChildDimensions().size());
		assertTrue(param.validateCacheParam());
	}
}
