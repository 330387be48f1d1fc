/*
 * Keeps one switch value of type T behind the IDataBitStatusSwitch getter and setter; its code
 * string is the value's toString, or null when unset.
 */
package kd.data.disf.model.impl;

public abstract class IAbstractBitStatusSwitchImpl<T> implements IDataBitStatusSwitch<T>{

	/**
	 * default serialVersionUID
	 */
	private static final long serialVersionUID = -6359248321510579374L;
	
	protected T switchValue;
	

	@Override
	public T getSwitchValue() {
		return this.switchValue;
	}

	@Override
	public void setSwitchValue(T value) {
		this.switchValue = value;
	}

	@Override
	public String getSwitchCodeString() {
		return switchValue != null? switchValue.toString():null;
	}
}
