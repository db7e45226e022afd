/*
 * Plain mutable holder for one clinic entry, with an image URL, its caption text and a web URL,
 * each read and written through a getter/setter pair with no checks.
 */
package com.hp.model;

/**
 * 
 * 描述：门诊信息model<br>
 */
public class ClinicItemModel {
	private String clinicImgUrl;  // 门诊图片url
	private String clinicText;    // 门诊文字
	private String webUrl;
	public String getClinicImgUrl() {
		return clinicImgUrl;
	}
	public void setClinicImgUrl(String clinicImgUrl) {
		this.clinicImgUrl = clinicImgUrl;
	}
	public String getClinicText() {
		return clinicText;
	}
	public void setClinicText(String clinicText) {
		this.clinicText = clinicText;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
}
