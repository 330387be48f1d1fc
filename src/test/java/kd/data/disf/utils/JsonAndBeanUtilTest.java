/*
 * Tests IDataJsonUtil's format checks, parsing, array conversion and Base64 serialization, along
 * with IDataBeanUtil's reflection helpers. Node and ChildNode give a small parent-child bean
 * shape: getters and setters on the base class, plus a private field only on the subclass. This
 * checks that nested field lookup walks superclasses and that parent links are set by property
 * name.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.KDBizException;
import kd.data.disf.model.impl.BasePropModel;

public class JsonAndBeanUtilTest {

	@Test
	public void jsonHelpers() {
		// Surrounding spaces are allowed, but the text must be a JSON object containing the named
		// key; an array does not qualify.
		assertTrue(IDataJsonUtil.isJSonFormat(" {\"v\":[1]} ", "v"));
		assertFalse(IDataJsonUtil.isJSonFormat("{\"a\":1}", "v"));
		assertFalse(IDataJsonUtil.isJSonFormat("[1]"));
		assertEquals(2, IDataJsonUtil.parseArray("[1,2]").size());
		assertEquals(1, IDataJsonUtil.parseObject("{\"a\":1}").getIntValue("a"));

		BasePropModel[] models = IDataJsonUtil.convertFromJSonArray(
				JSON.parseArray("[{\"v\":[1,\"a\",\"x\"]},null]").toArray(), BasePropModel.class);
		assertEquals("a", models[0].getNumber());
		assertNull(models[1]);
		assertArrayEquals(new Long[] { 1L, 2L }, IDataJsonUtil.convertFromJSonArray(new Object[] { 1, "2" }, Long.class));
		try {
			// A class with no supported conversion makes the call throw KDBizException.
			IDataJsonUtil.convertFromJSonArray(JSON.parseArray("[{\"v\":[1]}]").toArray(), StringBuilder.class);
			throw new AssertionError();
		} catch (KDBizException expected) {
		}

		BasePropModel back = IDataJsonUtil.deSerializeFromBase64(
				IDataJsonUtil.serializeToBase64(new BasePropModel(3L, "n", "name")));
		assertEquals("name", back.getName());
	}

	public static class Node {
		private String key;
		private Node parent;
		private Long parentId;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Node getParent() {
			return parent;
		}

		public void setParent(Node parent) {
			this.parent = parent;
		}

		public Long getParentId() {
			return parentId;
		}

		public void setParentId(Long parentId) {
			this.parentId = parentId;
		}
	}

	public static class ChildNode extends Node {
		/**
		 * Exists only to show that getAllNestedFields also returns the subclass's own private
		 * fields.
		 */
		private int level;
	}

	@Test
	public void beanHelpers() {
		Field[] fields = IDataBeanUtil.getInstance().getAllNestedFields(ChildNode.class);
		assertTrue(Arrays.stream(fields).anyMatch(f -> f.getName().equals("level")));
		assertTrue(Arrays.stream(fields).anyMatch(f -> f.getName().equals("parentId")));

		Node root = new Node();
		ChildNode child = new ChildNode();
		// The property name is given with a leading capital and matched against setKey or getKey;
		// an unknown property reads as null.
		IDataBeanUtil.invokeSetMethod(child, "Key", "c1");
		assertEquals("c1", IDataBeanUtil.invokeGetMethod(child, "Key"));
		assertNull(IDataBeanUtil.invokeGetMethod(child, "Missing"));

		// The child is stored under its "key" value c1, gets root in its "parent" property and 9
		// in "parentId".
		assertEquals(child, IDataBeanUtil.getInstance()
				.addChildItemToMap(root, 9L, null, child, "key", "parent", "parentId").get("c1"));
		assertEquals(root, child.getParent());
		assertEquals(Long.valueOf(9), child.getParentId());
		IDataBeanUtil.invokeSetMethod(root, "Parent", child);
		assertEquals(child, root.getParent());

		// The constructor is chosen from the argument type: a String fills the builder, and an int
		// sets its capacity.
		assertEquals("x", IDataBeanUtil.getClassNewInstance(StringBuilder.class, "x").toString());
		assertEquals(16, IDataBeanUtil.getClassNewInstance(StringBuilder.class, 16).capacity());
		try {
			// An unknown class name surfaces as IllegalArgumentException.
			IDataBeanUtil.getClassByName("no.such.Clazz");
			throw new AssertionError();
		} catch (IllegalArgumentException expected) {
		}
	}
}
