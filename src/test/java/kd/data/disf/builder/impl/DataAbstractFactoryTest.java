/*
 * Checks the factory's registry of class-type codes: register, look up in both directions, create
 * by code or from JSON source, and remove. The test factory takes the code from the size of a JSON
 * array, so the length of the "v" array picks the tuple class.
 */
package kd.data.disf.builder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.data.disf.model.impl.FourValueTuple;
import kd.data.disf.model.impl.IDataBaseModel;
import kd.data.disf.model.impl.ThreeValueTuple;

public class DataAbstractFactoryTest {

	@SuppressWarnings("rawtypes")
	static class TupleFactory extends DataAbstractFactory<IDataBaseModel> {

		@Override
		protected Integer parseClassType(DynamicObject sourceObject) {
			// DynamicObject sources get no code here.
			return null;
		}

		@Override
		protected Integer parseClassType(JSONArray sourceObject) {
			// {"v":[1,"b",true,"d"]} holds four values, so code 4 selects FourValueTuple.
			return sourceObject.size();
		}

		@Override
		protected IDataBaseModel customizedNewInstance(IDataBaseModel result, int classTypeCode, Object... initParams) {
			return result;
		}
	}

	@Test
	public void registersCreatesAndRemovesByCode() {
		TupleFactory factory = new TupleFactory();
		assertTrue(factory.registerClassType(3, ThreeValueTuple.class));
		assertTrue(factory.registerClassType(4, FourValueTuple.class));
		// Code 4 is already taken, so registering it again fails even for another class.
		assertFalse(factory.registerClassType(4, ThreeValueTuple.class));
		assertEquals(Integer.valueOf(4), factory.getRegisterClassIndex(FourValueTuple.class));

		assertEquals(ThreeValueTuple.class, factory.create(3).getClass());
		FourValueTuple<?, ?, ?, ?> four = (FourValueTuple<?, ?, ?, ?>) factory.createFromSource("{\"v\":[1,\"b\",true,\"d\"]}");
		assertEquals("d", four.getL());
		// A bare JSON array without the "v" wrapper gives null from createFromSource, while
		// parseJsonString accepts the wrapped form.
		ThreeValueTuple<?, ?, ?> three = (ThreeValueTuple<?, ?, ?>) factory.createFromSource("[\"k\",2,\"v\"]");
		assertNull(three);
		three = (ThreeValueTuple<?, ?, ?>) factory.parseJsonString("{\"v\":[\"k\",2,\"v\"]}", IDataBaseModel.class);
		assertEquals("k", three.getKey());

		// Removing returns the class that held the code, frees code 3 for reuse and leaves code 4
		// in place.
		assertEquals(ThreeValueTuple.class, factory.removeRegisterClass(3));
		assertNull(factory.getRegisterClass(3));
		assertEquals(FourValueTuple.class, factory.getRegisterClass(4));
		assertTrue(factory.registerClassType(3, ThreeValueTuple.class));
	}
}
