/*
 * Serializable holder for one visit record, made of an id plus hospital, department and visit
 * time. Values go in and out through plain getters and setters with no checks or defaults beyond
 * Java's.
 */
package com.hp.adapter;

import java.io.Serializable;

/**
 * 就诊记录：医院、科室、就诊时间
 */
public class DocRecordModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id; // 就诊记录id
	private String hos; // 就诊医院
	private String dept; // 就诊科室
	private String time; // 就诊时间

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHos() {
		return hos;
	}

	public void setHos(String hos) {
		this.hos = hos;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
