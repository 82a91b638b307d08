package com.tortemex.weather.newentity;

import java.io.Serializable;

/**
 * 单项生活指数，WIndex 列表 "i" 的元素
 */
public class Index implements Serializable {

	private static final long serialVersionUID = -2310568846624374371L;

	// JSON 字段: i1 指数代码, i2 指数名称, i4 指数等级
	private String i1;
	private String i2;
	private String i4;

	public String getI1() {
		return i1;
	}
	public void setI1(String i1) {
		this.i1 = i1;
	}
	public void setI2(String i2) {
		this.i2 = i2;
	}
	public void setI4(String i4) {
		this.i4 = i4;
	}

	/**
	 * @return the level text (i4)
	 */
	public String getIndexValue() {
		return i4;
	}
}
