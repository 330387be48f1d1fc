/*
 * Integration tests that build a customized form through CustomizedDynamicFormBuilderUtil, then
 * check its metadata, the physical table read back from INFORMATION_SCHEMA, its indexes, property
 * lookup, form deletion and filtered row deletion. registerBizApp must run first because it saves
 * the business application record whose dbroute "fsa" the forms are expected to take on; ROUTE
 * points at the same database for direct SQL. createForm is shared by every test here and by
 * FilterAndServiceUtilTest. columns is used both to read a table's layout and to detect that a
 * table is gone. Each test uses its own form number so tables do not collide.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.enums.FSADataTypeEnum;

public class CustomizedFormTest {

	/**
	 * Route for the raw SQL checks; it matches the dbroute saved on the app, so queries hit the
	 * tables the builder creates.
	 */
	static final DBRoute ROUTE = DBRoute.of("fsa");

	@BeforeClass
	public static void registerBizApp() {
		// Each form is created under "app1"; without this record the expected "fsa" route could
		// not be resolved.
		DynamicObject bizApp = new DynamicObject(new DynamicObjectType("bos_devportal_bizapp"));
		bizApp.set("id", "app1");
		bizApp.set("dbroute", "fsa");
		BusinessDataServiceHelper.save(bizApp);
	}

	/** 新建表单：文本、整数、小数、日期和基础资料字段，一个操作、一个插件和一个索引 */
	static CustomizedFormBuilderInfo createForm(String number) {
		CustomizedFormBuilderInfo info = CustomizedDynamicFormBuilderUtil.createCustomizedFormBuilderInfo(number, "演示",
				"app1", "BillFormModel");
		info.addTextField("text1", "文本", 50, "x");
		info.addBasicField(FSADataTypeEnum.INTEGER_TYPE, "int1", "整数", "1");
		info.addBasicField(FSADataTypeEnum.FLOAT_TYPE, "dec1", "小数", "1.5");
		info.addBasicField(FSADataTypeEnum.DATE_TYPE, "date1", "日期", null);
		info.addField(BasedataField.class, "cur1", "币别", "bd_currency");
		info.addOperation("save", "save", "保存");
		info.addFormPlugin("kd.demo.DemoPlugin", true);
		// The index is declared on the physical column ftext1 of field text1, not on the field
		// key.
		info.setTableIndexMap(Collections.singletonMap("idx_" + number, "ftext1"));
		// Passing true makes a failed save throw with the designer's error text instead of
		// returning false, so a broken form stops the test here.
		assertTrue(CustomizedDynamicFormBuilderUtil.checkDesignerDataSaveResult(
				CustomizedDynamicFormBuilderUtil.saveEntityMetaDataAndCreateTable(info), true));
		return info;
	}

	static List<String> columns(String table) {
		// The table name is upper-cased before binding to match how INFORMATION_SCHEMA stores
		// names here; a table that does not exist yields an empty list, which the delete test
		// relies on.
		return DB.query(ROUTE, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
				new kd.bos.db.SqlParameter[] { new kd.bos.db.SqlParameter("t", java.sql.Types.VARCHAR, table.toUpperCase()) },
				rs -> {
					List<String> result = new java.util.ArrayList<>();
					while (rs.next()) {
						result.add(rs.getString(1));
					}
					return result;
				});
	}

	@Test
	public void createsFormMetadataAndTable() {
		CustomizedFormBuilderInfo info = createForm("fsa_demo1");
		assertEquals("fsa", info.getDbRoute());
		assertEquals(1, info.getOperationList().size());
		// Columns follow the order the fields were added, with FID first; each column is the field
		// key with an F prefix.
		assertEquals(Arrays.asList("FID", "FTEXT1", "FINT1", "FDEC1", "FDATE1", "FCUR1"), columns("t_fsa_demo1"));
		assertTrue(DB.exitsIndex(ROUTE, "t_fsa_demo1", "idx_fsa_demo1"));

		// Calling the factory again with an existing number is expected to load the saved form
		// rather than make a new one, hence the same entity id.
		CustomizedFormBuilderInfo loaded = CustomizedDynamicFormBuilderUtil.createCustomizedFormBuilderInfo("fsa_demo1",
				"演示", "app1", "BillFormModel");
		assertNotNull(loaded.getMainEntity());
		assertEquals(info.getEntityMeta().getId(), loaded.getEntityMeta().getId());
		// The five items are the five added fields; the id column has no item of its own.
		assertEquals(5, loaded.getEntityMeta().getItems().size());
		assertEquals("fsa", loaded.getDbRoute());

		try {
			// A null form number must be rejected with IllegalArgumentException; reaching the next
			// line means no exception was thrown, which fails the test.
			CustomizedDynamicFormBuilderUtil.createCustomizedFormBuilderInfo(null, "x", "app1", "BillFormModel");
			throw new AssertionError();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void saveErrorsAreReported() {
		Map<String, Object> failed = new java.util.HashMap<>();
		failed.put("success", Boolean.FALSE);
		failed.put("errors", Arrays.asList(new ErrorInfo("bad field")));
		// Without the flag, a result map whose success is false just yields false; with true, the
		// next call throws a KDException carrying the messages from the errors list.
		assertFalse(CustomizedDynamicFormBuilderUtil.checkDesignerDataSaveResult(failed));
		try {
			CustomizedDynamicFormBuilderUtil.checkDesignerDataSaveResult(failed, true);
			throw new AssertionError();
		} catch (KDException expected) {
			assertTrue(expected.getMessage().contains("bad field"));
		}
	}

	@Test
	public void tableIndexIsCreatedOnce() {
		createForm("fsa_demo2");
		// With no columns nothing is created and -1 comes back; the first real call returns 1, and
		// repeating the same index name returns 0, so an existing index is not rebuilt.
		assertEquals(-1, CustomizedDynamicFormBuilderUtil.createTableIndex("fsa", "idx_int", "t_fsa_demo2"));
		assertEquals(1, CustomizedDynamicFormBuilderUtil.createTableIndex("fsa", "idx_int", "t_fsa_demo2", "fint1", "fdec1"));
		assertEquals(0, CustomizedDynamicFormBuilderUtil.createTableIndex("fsa", "idx_int", "t_fsa_demo2", "fint1", "fdec1"));
	}

	@Test
	public void entityPropertiesFilterByNameAndType() {
		createForm("fsa_demo3");
		// With no name set, every property comes back in declaration order, including id.
		assertEquals(Arrays.asList("id", "text1", "int1", "dec1", "date1", "cur1"),
				Arrays.asList(CustomizedDynamicFormBuilderUtil.getEntityProperties("fsa_demo3", null).toArray()));
		assertEquals(new LinkedHashSet<>(Arrays.asList("text1", "dec1")), CustomizedDynamicFormBuilderUtil
				.getEntityProperties("fsa_demo3", new HashSet<>(Arrays.asList("text1", "dec1"))));
		// The type argument narrows the named set further: of text1 and dec1, only dec1 is backed
		// by BigDecimal.
		assertEquals(new HashSet<>(Arrays.asList("dec1")), CustomizedDynamicFormBuilderUtil.getEntityProperties("fsa_demo3",
				new HashSet<>(Arrays.asList("text1", "dec1")), BigDecimal.class));
		// The base data field cur1 is the only property held as a DynamicObject.
		assertEquals(new HashSet<>(Arrays.asList("cur1")), CustomizedDynamicFormBuilderUtil.getEntityProperties("fsa_demo3",
				null, false, DynamicObject.class));
	}

	@Test
	public void deleteFormDropsTablesAndMetadata() {
		String formId = createForm("fsa_demo4").getFormMeta().getId();
		// An extra table named with the form's table as prefix, to show that deleteForm with true
		// drops it as well.
		DB.execute(ROUTE, "CREATE TABLE t_fsa_demo4_r3 (fid BIGINT)");
		CustomizedDynamicFormBuilderUtil.deleteForm("fsa_demo4", true);
		// Empty column lists mean both tables are gone; the metadata number, the cached entity
		// type and the form metadata row must also be removed.
		assertTrue(columns("t_fsa_demo4").isEmpty());
		assertTrue(columns("t_fsa_demo4_r3").isEmpty());
		assertFalse(MetadataDao.checkNumber("fsa_demo4"));
		assertNull(EntityMetadataCache.getDataEntityType("fsa_demo4"));
		assertNull(BusinessDataServiceHelper.loadSingle(formId, "bos_formmeta"));
		// Re-creating under the same number must succeed once everything is deleted.
		createForm("fsa_demo4");
	}

	@Test
	public void bulkDeleteRemovesMatchingRows() {
		createForm("fsa_demo5");
		for (int i = 1; i <= 5; i++) {
			DB.execute(ROUTE, String.format("INSERT INTO t_fsa_demo5 (fid, ftext1, fint1) VALUES (%d, 'r%d', %d)", i, i, i));
		}
		// Rows have int1 equal to fid, 1 to 5; int1 > 2 removes rows 3, 4 and 5 and returns 3.
		// Filters name field keys, not column names.
		assertEquals(3, IDataDBUtil.deleteFromEntity("fsa_demo5", new QFilter[] { new QFilter("int1", ">", 2) }));
		// Only row 1 matches, since no row has text1 'r9', so 1 row is deleted and only fid 2
		// remains, giving SUM(fid) = 2.
		assertEquals(1, IDataDBUtil.deleteFromEntity("fsa_demo5",
				new QFilter[] { new QFilter("int1", "=", 1).or(new QFilter("text1", "=", "r9")) }));
		assertEquals(Long.valueOf(2), DB.query(ROUTE, "SELECT SUM(fid) FROM t_fsa_demo5", null, rs -> rs.next() ? rs.getLong(1) : null));
	}
}
