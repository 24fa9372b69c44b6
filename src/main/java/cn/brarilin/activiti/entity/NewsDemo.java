/*
 * JPA entity mapped to ACT_NEWS_DEMO, holding a news item's text, grouping, source, image link,
 * contributors, counters, state, creator and timestamps plus an organisation unit id. Fields and
 * accessors are interleaved rather than grouped, yet each is still a plain getter and setter pair
 * with no logic. Unlike the other entities in this package it has no CORP_ORG_ID.
 */
package cn.brarilin.activiti.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_NEWS_DEMO")
public class NewsDemo extends BaseEntity{
	private String ORG_UNIT_ID;
	
	public String getORG_UNIT_ID() {
		return ORG_UNIT_ID;
	}
	public void setORG_UNIT_ID(String oRG_UNIT_ID) {
		ORG_UNIT_ID = oRG_UNIT_ID;
	}
	private String TITILE;
	private String NEWS_GROUP;
	private String SOURCE;
	private String ABSTRACT;
	/**
	 * Stored as a plain String; nothing here checks that it is a well-formed URL.
	 */
	private String SUBJECT_IMG_URL;
	private String CONTENT;
	private String CONTRIBUTORS;
	/**
	 * READ_COUNT and LIKE_COUNT are primitive ints, so a new instance holds 0 rather than null,
	 * and the type has no way to represent a missing count.
	 */
	private int READ_COUNT;
	private int LIKE_COUNT;
	private String STATE;
	
	public String getTITILE() {
		return TITILE;
	}
	public void setTITILE(String tITILE) {
		TITILE = tITILE;
	}
	public String getNEWS_GROUP() {
		return NEWS_GROUP;
	}
	public void setNEWS_GROUP(String nEWS_GROUP) {
		NEWS_GROUP = nEWS_GROUP;
	}
	public String getSOURCE() {
		return SOURCE;
	}
	public void setSOURCE(String sOURCE) {
		SOURCE = sOURCE;
	}
	public String getSUBJECT_IMG_URL() {
		return SUBJECT_IMG_URL;
	}
	public void setSUBJECT_IMG_URL(String sUBJECT_IMG_URL) {
		SUBJECT_IMG_URL = sUBJECT_IMG_URL;
	}
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getCONTRIBUTORS() {
		return CONTRIBUTORS;
	}
	public void setCONTRIBUTORS(String cONTRIBUTORS) {
		CONTRIBUTORS = cONTRIBUTORS;
	}
	public int getREAD_COUNT() {
		return READ_COUNT;
	}
	public void setREAD_COUNT(int rEAD_COUNT) {
		READ_COUNT = rEAD_COUNT;
	}
	public int getLIKE_COUNT() {
		return LIKE_COUNT;
	}
	public void setLIKE_COUNT(int lIKE_COUNT) {
		LIKE_COUNT = lIKE_COUNT;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}
	private String CREATER;
	private Date CREATE_TIME;
	/**
	 * STICKY_TIME and PUBLISH_TIME are nullable Dates with no defaulting, so an item that never
	 * had them set simply holds null for both.
	 */
	private Date STICKY_TIME;
	private Date PUBLISH_TIME;
	

	public Date getPUBLISH_TIME() {
		return PUBLISH_TIME;
	}
	public void setPUBLISH_TIME(Date pUBLISH_TIME) {
		PUBLISH_TIME = pUBLISH_TIME;
	}
	public String getABSTRACT() {
		return ABSTRACT;
	}
	public void setABSTRACT(String aBSTRACT) {
		ABSTRACT = aBSTRACT;
	}
	public Date getSTICKY_TIME() {
		return STICKY_TIME;
	}
	public void setSTICKY_TIME(Date sTICKY_TIME) {
		STICKY_TIME = sTICKY_TIME;
	}
	
	public String getCREATER() {
		return CREATER;
	}
	public void setCREATER(String cREATER) {
		CREATER = cREATER;
	}
	public Date getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(Date cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

}
