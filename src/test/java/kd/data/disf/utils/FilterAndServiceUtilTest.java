/*
 * Tests for IDataFilterUtil and IDataMServiceUtil. They cover combining QFilter objects, listing
 * the fields a filter touches and turning a time period into a date-range filter. They also turn a
 * saved JSON condition into a filter over a form's fields and call services registered with
 * DispatchServiceHelper. The saved-condition test reuses CustomizedFormTest to register the app
 * and build the form whose fields the condition names. BalanceService is registered under two
 * application names so that both the generic invoker and the gl and bcm shortcuts can reach it.
 */
package kd.data.disf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.data.disf.enums.TimePeriodTypeEnum;
import kd.data.disf.model.impl.BasePropModel;

public class FilterAndServiceUtilTest {

	@Test
	public void combinesAndParsesFilters() {
		QFilter a = new QFilter("a", "=", 1);
		// Null entries are skipped, and the first non-null filter is returned with the rest and-ed
		// onto it, so a itself is changed.
		assertSame(a, IDataFilterUtil.addAndQFilters(null, null, a, new QFilter("b", "=", 2)));
		IDataFilterUtil.addOrQFilters(a, new QFilter("c", "=", 3));
		// addOrQFilters appends to the same object, giving a, and b, or c in one chain.
		assertEquals("((a = 1) and (b = 2) or (c = 3))", a.toString());
		assertNull(IDataFilterUtil.addQFilters(null, true));
		// Field names come back in the order they appear, nested ones included.
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(IDataFilterUtil.parseFilterFileds(a).toArray()));
		assertEquals(Arrays.asList("d"), Arrays.asList(IDataFilterUtil.parseFilterFileds(new QFilter("d", "=", 4)).toArray()));

		// For Month, the outer filter carries the end bound and the start bound sits in its first
		// nested filter; February 2024 ends on the 29th because it is a leap year.
		QFilter month = IDataFilterUtil.buildTimePeriodFilter("bizdate", IDataDateUtil.getDateTime(2024, 2, 10, 9, 0, 0),
				TimePeriodTypeEnum.Month, 1, null);
		assertEquals("<=", month.getCP());
		assertEquals(IDataDateUtil.getDateTime(2024, 2, 29, 23, 59, 59), month.getValue());
		QFilter start = month.getNests(false).get(0).getFilter();
		assertEquals(">=", start.getCP());
		assertEquals(IDataDateUtil.getDateTime(2024, 2, 1, 0, 0, 0), start.getValue());
	}

	@Test
	public void savedConditionBecomesFilterOverEntityFields() {
		CustomizedFormTest.registerBizApp();
		CustomizedFormTest.createForm("fsa_filter");
		// The util needs an instance to parse JSON; this anonymous one returns itself as the
		// default.
		IDataJsonUtil jsonUtil = new IDataJsonUtil() {
			@SuppressWarnings("unchecked")
			@Override
			public <T extends IDataJsonUtil> T getDefaultInstance() {
				return (T) this;
			}
		};
		// Each filterRow entry becomes one condition, and the "logic" key on the second row joins
		// it with or.
		String condition = "{\"filterRow\":[{\"fieldName\":\"int1\",\"compareType\":\">\",\"value\":2},"
				+ "{\"fieldName\":\"text1\",\"compareType\":\"=\",\"value\":\"x\",\"logic\":\"or\"}]}";
		QFilter filter = IDataFilterUtil.getFilterFromFilterCondition("fsa_filter", condition, jsonUtil);
		assertEquals("((int1 > 2) or (text1 = 'x'))", filter.toString());
		assertEquals(Arrays.asList("int1", "text1"), Arrays.asList(IDataFilterUtil.parseFilterFileds(
				EntityMetadataCache.getDataEntityType("fsa_filter"), condition, jsonUtil).toArray()));
		// JSON without filterRow yields no filter at all.
		assertNull(IDataFilterUtil.getFilterFromFilterCondition("fsa_filter", "{\"a\":1}", jsonUtil));
	}

	public static class BalanceService {
		public String queryBalance(String account, Integer year) {
			// Builds the {"v":[...]} shape that BasePropModel reads, so the account becomes the
			// number and "balance" the name.
			return "{\"v\":[" + year + ",\"" + account + "\",\"balance\"]}";
		}

		public List<String> accounts() {
			return Arrays.asList("1001", "1002");
		}
	}

	@Test
	public void invokesRegisteredServices() {
		DispatchServiceHelper.registerService("fi", "gl", "balanceService", new BalanceService());
		DispatchServiceHelper.registerService("fi", "bcm", "balanceService", new BalanceService());
		BasePropModel balance = IDataMServiceUtil.invokeBizService(BasePropModel.class, "fi", "gl", "balanceService",
				"queryBalance", "1001", 2024);
		assertEquals("1001", balance.getNumber());
		assertEquals(Arrays.asList("1001", "1002"),
				IDataMServiceUtil.invokeBizService(null, "fi", "gl", "balanceService", "accounts"));
		// The gl and bcm shortcuts take only the service, method and arguments, so they are
		// expected to reach the services registered under those names.
		assertEquals("1002", IDataMServiceUtil.invokeGLBizService(BasePropModel.class, "balanceService", "queryBalance",
				"1002", 2024).getNumber());
		assertEquals("balance", IDataMServiceUtil.invokeBCMBizService(BasePropModel.class, "balanceService",
				"queryBalance", "1003", 2024).getName());
	}
}
