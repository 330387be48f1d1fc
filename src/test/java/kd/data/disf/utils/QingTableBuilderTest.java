/*
 * Tests the helpers that describe report data for Qing. QingAPITableBuilder collects fields into a
 * QingMeta and a column-index map, IDataQingHelper maps Java and entity property types to Qing and
 * report column types, and QFilterBuilder chains QFilter conditions. The builder keeps fields in
 * insertion order and expands a hierarchy field into three columns whose keys derive from its own
 * key. buildIndexMap positions match the column list of buildQingMeta, so row data can be read by
 * key.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.ParentChildDimension;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class QingTableBuilderTest {

	static List<String> keys(List<Field> fields) {
		// Column keys in order, for comparing layouts.
		return fields.stream().map(Field::getKey).collect(Collectors.toList());
	}

	@Test
	public void buildsQingMetaWithHierarchyColumns() {
		QingAPITableBuilder builder = new QingAPITableBuilder();
		builder.addTableField("account", "科目", QingFieldType.String, false);
		// A hierarchy field expands in place into id, parentId and displayName columns, each key
		// being the field key plus a suffix.
		builder.addQingHierarchyField(IDataQingHelper.createFieldObj("org", "组织", QingFieldType.String, "fact"),
				ParentChildDimension.Necessary.Indispensable);
		builder.addTableField("amount", "金额", QingFieldType.Number, true);

		QingMeta meta = builder.buildQingMeta();
		// A parent-child dimension linking those three columns is also expected.
		assertEquals(Arrays.asList("account", "org_id", "org_parentId", "org_displayName", "amount"), keys(meta.getColumns()));
		assertEquals(1, meta.getParentChildDimensions().size());
		ParentChildDimension dim = meta.getParentChildDimensions().get(0);
		assertEquals("org_id", dim.getId().getKey());
		assertEquals("org_parentId", dim.getParentId().getKey());
		assertEquals("org_displayName", dim.getDefaultDisplayName().getKey());
		// The display column name is the field name with "_名称" appended.
		assertEquals("组织_名称", dim.getDefaultDisplayName().getName().toString());

		Map<String, Integer> index = builder.buildIndexMap();
		assertEquals(Integer.valueOf(0), index.get("account"));
		// amount is at 4 because the hierarchy field took positions 1 to 3.
		assertEquals(Integer.valueOf(4), index.get("amount"));

		// getQingFieldMap returns the builder's own map, so removing a hierarchy column here
		// breaks the set, and validate must then throw KDBizException.
		builder.getQingFieldMap().remove("org_parentId");
		try {
			builder.validate();
			throw new AssertionError();
		} catch (KDBizException expected) {
		}
	}

	@Test
	public void entryPkFieldIsListedOnce() {
		QingAPITableBuilder builder = new QingAPITableBuilder();
		builder.addEntryEntity("fact", "事实", "fid");
		// The entity's primary key fid is also added as a field, yet it must appear once and
		// first.
		builder.addTableField("fid", "主键", QingFieldType.Int, null, "fact", true);
		builder.addTableField("org", "组织", QingFieldType.String, false, "fact", false);
		builder.addTableField("amount", "金额", QingFieldType.Number, true, "fact", false);
		builder.addTableField("rate", "汇率", QingFieldType.Number, false, "fact", false);
		assertEquals(Arrays.asList("fid", "org", "amount", "rate"), keys(builder.buildQingMeta().getColumns()));
		// With fid at 0 and org at 1, amount sits at 2 and rate at 3.
		assertEquals(Integer.valueOf(2), builder.buildIndexMap().get("amount"));
		assertEquals(Integer.valueOf(3), builder.buildIndexMap().get("rate"));
	}

	@Test
	public void qingFieldHelpers() {
		assertEquals(QingFieldType.Int, IDataQingHelper.getQingFieldType(Long.class));
		assertEquals(QingFieldType.Number, IDataQingHelper.getQingFieldType(BigDecimal.class));
		// java.sql.Date is a subclass of java.util.Date but maps to Date, not DateTime.
		assertEquals(QingFieldType.DateTime, IDataQingHelper.getQingFieldType(Date.class));
		assertEquals(QingFieldType.Date, IDataQingHelper.getQingFieldType(java.sql.Date.class));
		// Types with no direct mapping, such as DynamicObject, fall back to String; a null class
		// gives null.
		assertEquals(QingFieldType.String, IDataQingHelper.getQingFieldType(DynamicObject.class));
		assertNull(IDataQingHelper.getQingFieldType((Class<?>) null));
		assertEquals(DataType.BigDecimalType, IDataQingHelper.reportColumnTypeToAlgoDataType("amount"));
		assertEquals("integer", IDataQingHelper.dataEntityTypeToReportColumnType(Long.class));

		CurrencyProp currency = new CurrencyProp();
		UnitProp unit = new UnitProp();
		BasedataProp customer = new BasedataProp();
		customer.setName("customer");
		// Currency and unit properties get their own report types, other base data properties get
		// "basedata", and a BigDecimal property gets "amount".
		assertEquals("currency", IDataQingHelper.convertEntityTypeToReportColumnType(currency));
		assertEquals("unit", IDataQingHelper.convertEntityTypeToReportColumnType(unit));
		assertEquals("basedata", IDataQingHelper.convertEntityTypeToReportColumnType(customer));
		assertEquals("amount", IDataQingHelper.convertEntityTypeToReportColumnType(new DynamicProperty("x", BigDecimal.class)));
		assertEquals(QingFieldType.String, IDataQingHelper.convertEntityTypeToQingFieldType(customer));

		// The entity argument is stored on the field, and the name text is kept as given.
		Field field = IDataQingHelper.createFieldObj("k", "名称", QingFieldType.Int, "e", true);
		assertEquals("e", field.getEntity());
		assertEquals("名称", field.getName().toString());

		QingMeta meta = new QingMeta();
		meta.addColumn(IDataQingHelper.createFieldObj("customer", "客户", QingFieldType.String, null));
		meta.addColumn(IDataQingHelper.createFieldObj("amount", "金额", QingFieldType.Number, null));
		assertEquals(Integer.valueOf(1), IDataQingHelper.buildQingDataIndexMap(meta).get("amount"));
		MainEntityType scheme = new MainEntityType("scheme");
		scheme.addProperty(customer);
		scheme.addProperty(new DynamicProperty("amount", BigDecimal.class));
		// With true, the base data column customer is queried through its name property and the
		// plain amount column is not listed; with false nothing is returned.
		assertEquals(Arrays.asList("customer.name"), Arrays.asList(
				IDataQingHelper.parserQueryFieldsFromQingMeta(meta, scheme, true).toArray()));
		assertTrue(IDataQingHelper.parserQueryFieldsFromQingMeta(meta, scheme, false).isEmpty());
	}

	@Test
	public void filterBuilderComposesConditions() {
		QFilterBuilder builder = new QFilterBuilder();
		// An empty builder yields null for both the array and the single filter.
		assertNull(builder.toArray());
		assertNull(builder.buildSingleFilter());
		// and and or attach to the current filter, while add starts a second top-level filter, so
		// toArray holds two entries and toFilterString joins them with and.
		builder.and("a", "=", 1).or("b", ">", 2).add("c", "<", "x");
		QFilter[] filters = builder.toArray();
		assertEquals(2, filters.length);
		assertEquals("((a = 1) or (b > 2))", filters[0].toString());
		assertEquals("((a = 1) or (b > 2) and (c < 'x'))", builder.toFilterString());
		assertEquals("c", filters[0].getNests(false).get(1).getFilter().getProperty());

		// Passing a builder to or wraps its whole chain in one parenthesized group.
		QFilterBuilder wide = new QFilterBuilder("d", "=", 1).or(new QFilterBuilder("e", "=", 2).add("f", "=", 3));
		assertEquals("((d = 1) or ((e = 2) and (f = 3)))", wide.toFilterString());
	}
}
