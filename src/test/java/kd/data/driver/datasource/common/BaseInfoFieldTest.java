/*
 * Checks how BaseInfoField builds its names from entry, source number and display number, and that
 * it survives a JSON round trip. The first part sets only the source fields and checks the derived
 * keys. Then setting num changes the full name, and the field is written with IDataJsonUtil and
 * rebuilt from the array under "v", which must carry the type enums, names and custom flag.
 */
package kd.data.driver.datasource.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.data.disf.enums.DataValueTypeEnum;
import kd.data.disf.enums.DimensionTypeEnum;
import kd.data.disf.utils.IDataJsonUtil;

public class BaseInfoFieldTest {

	@Test
	public void namesAndRoundTrip() {
		BaseInfoField field = new BaseInfoField();
		field.setSrcNum("currency");
		field.setSrcEntry("entry");
		field.setDataType(DataValueTypeEnum.BaseProp);
		field.setDimType(DimensionTypeEnum.Hierarchy);
		field.setCustomizedField(true);
		// Index key and full name both join entry and source number with a dot: "entry" +
		// "currency" gives "entry.currency".
		assertArrayEquals(new String[] { "entry.currency" }, field.getFieldIndexKeys());
		assertEquals("entry.currency", field.getFieldFullName());
		// Each requested sub-name is appended to the full name, in the given order.
		assertArrayEquals(new String[] { "entry.currency.id", "entry.currency.name" },
				field.getQueryFieldNames(new String[] { "id", "name" }));

		// Once num is set it replaces srcNum in the full name, and elementKey lists both paths,
		// the num-based one first.
		field.setNum("cur");
		assertEquals("entry.cur", field.getFieldFullName());
		assertArrayEquals(new String[] { "entry.cur", "entry.currency" }, field.elementKey());

		BaseInfoField back = new BaseInfoField(JSON.parseObject(IDataJsonUtil.toJSONString(field)).getJSONArray("v"));
		assertEquals(DataValueTypeEnum.BaseProp, back.getDataType());
		assertEquals(DimensionTypeEnum.Hierarchy, back.getDimType());
		assertEquals("entry.cur", back.getFieldFullName());
		// With null sub-names the query name falls back to the srcNum path "entry.currency", not
		// the num-based full name.
		assertArrayEquals(new String[] { "entry.currency" }, back.getQueryFieldNames(null));
		assertTrue(back.isCustomizedField());
	}
}
