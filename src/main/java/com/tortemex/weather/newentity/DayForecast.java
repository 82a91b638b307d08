/*
 * Carries one day's forecast as eight raw strings. Fastjson fills them through the fa–fh setters
 * when WForecast parses its day list, and they are read back through getters named for what each
 * holds, day and night side by side. Nothing is converted, so codes stay codes, and a key absent
 * from the JSON leaves its getter returning null.
 */
package com.tortemex.weather.newentity;

import java.io.Serializable;

/**
 * 一天的预报，WForecast 列表 "f1" 的元素
 */
public class DayForecast implements Serializable {

	private static final long serialVersionUID = 5307412069317470383L;

	// fa/fb 白天/夜间天气代码, fc/fd 白天/夜间温度, fe/ff 白天/夜间风向代码, fg/fh 白天/夜间风力代码
	private String fa, fb, fc, fd, fe, ff, fg, fh;

	public void setFa(String fa) {
		this.fa = fa;
	}
	public void setFb(String fb) {
		this.fb = fb;
	}
	public void setFc(String fc) {
		this.fc = fc;
	}
	public void setFd(String fd) {
		this.fd = fd;
	}
	public void setFe(String fe) {
		this.fe = fe;
	}
	public void setFf(String ff) {
		this.ff = ff;
	}
	public void setFg(String fg) {
		this.fg = fg;
	}
	public void setFh(String fh) {
		this.fh = fh;
	}

	public String getDaytimeWState() {
		return fa;
	}
	public String getNightWState() {
		return fb;
	}
	public String getDaytimeTemp() {
		return fc;
	}
	public String getNightTemp() {
		return fd;
	}
	public String getDayWindD() {
		return fe;
	}
	public String getNightWindD() {
		return ff;
	}
	public String getDayWindP() {
		return fg;
	}
	public String getNightWindP() {
		return fh;
	}
}
