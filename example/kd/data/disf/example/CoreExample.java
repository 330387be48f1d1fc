/*
 * Round-trips a BasePropModel through JSON. It writes the model with IDataJsonUtil and reads it
 * back with fastjson's JSON.parseObject. It then prints the first and last day of the quarter that
 * holds the current date, calling IDataDateUtil.getPeriodDay with the start flag true and then
 * false.
 */
package kd.data.disf.example;

import java.util.Date;

import com.alibaba.fastjson.JSON;

import kd.data.disf.enums.TimePeriodTypeEnum;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.utils.IDataDateUtil;
import kd.data.disf.utils.IDataJsonUtil;

/**
 * 示例：基础属性对象的JSON往返，以及当前季度的首末日
 */
public class CoreExample {

	public static void main(String[] args) {
		BasePropModel model = new BasePropModel(1001L, "CNY", "人民币");
		String json = IDataJsonUtil.toJSONString(model);
		System.out.println("written: " + json);
		System.out.println("read back: " + JSON.parseObject(json, BasePropModel.class));

		Date now = new Date();
		System.out.println("quarter starts: " + IDataDateUtil.getPeriodDay(TimePeriodTypeEnum.Quarter, now, true, true));
		System.out.println("quarter ends: " + IDataDateUtil.getPeriodDay(TimePeriodTypeEnum.Quarter, now, false, true));
	}
}
