// Stand-in for the report API: one parameter of a custom link.
package com.kingdee.bos.qing.api.customtable.model;

public class CustomHyperParam {
	private String name;
	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
