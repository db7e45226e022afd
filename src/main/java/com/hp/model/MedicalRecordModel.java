/*
 * Serializable holder for a patient's medical record summary: record id, patient name, nickname,
 * and sex and age codes, all set with no checks.
 */
package com.hp.model;

import java.io.Serializable;

/**
 * 
 * 描述：病历<br>
 */
public class MedicalRecordModel implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * A newly built object has id 0, which the field comment treats as no record, until
     * setMedicalId is called.
     */
    private int medicalId;    // 病历id，0为没有病历
    private String patientName;    // 病人姓名
    private String patientTitle;    // 患者昵称
    private int patientSex;    // 病人性别（0女，1男）
    private int patientAge;    // 病人年龄
    public int getMedicalId() {
        return medicalId;
    }
    public void setMedicalId(int medicalId) {
        this.medicalId = medicalId;
    }
    public String getPatientName() {
        return patientName;
    }
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }
    public void setPatientTitle(String patientTitle) {
        this.patientTitle = patientTitle;
    }
    public int getPatientSex() {
        return patientSex;
    }
    public void setPatientSex(int patientSex) {
        this.patientSex = patientSex;
    }
    public int getPatientAge() {
        return patientAge;
    }
    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }
}
