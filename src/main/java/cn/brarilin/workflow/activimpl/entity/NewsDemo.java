/*
 * JPA entity mapped to table ACT_NEWS_DEMO for one news item: owning unit, title, group, source,
 * abstract, image URL, body, writers, read and like counts, state, creator, and creation, pinning
 * and scheduled publish times. Each field has a getter and setter that store values as given with
 * no validation, and no method here changes the counts or the state on its own.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_NEWS_DEMO")
public class NewsDemo extends BaseEntity {

	/**
	 * Serialization version; changing it breaks deserialization of earlier instances.
	 */
	private static final long serialVersionUID = 6070694649365675570L;

	// 单位id
	private String ORG_UNIT_ID;

	// 标题
	private String TITILE;

	// 类型(通知公告、业务动态)
	private String NEWS_GROUP;

	// 来源
	private String SOURCE;

	// 摘要
	private String ABSTRACT;

	// 主题图片url
	private String SUBJECT_IMG_URL;

	// 内容
	private String CONTENT;

	// 执笔人
	private String CONTRIBUTORS;

	// 阅读次数
	private int READ_COUNT;

	// 点赞数
	private int LIKE_COUNT;

	// 状态，暂存草稿、发布
	private String STATE;

	// 创建人
	private String CREATER;

	// 创建时间
	private Date CREATE_TIME;

	// 置顶时间
	private Date STICKY_TIME;

	// 预定发布时间
	private Date PUBLISH_TIME;

	/**
	 * The Date getters in this class return the stored instance itself, so mutating a returned
	 * Date also changes this entity.
	 */
	public Date getPUBLISH_TIME() {
		return PUBLISH_TIME;
	}

	public void setPUBLISH_TIME(Date pUBLISH_TIME) {
		PUBLISH_TIME = pUBLISH_TIME;
	}

	public String getORG_UNIT_ID() {
		return ORG_UNIT_ID;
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

	public void setORG_UNIT_ID(String oRG_UNIT_ID) {
		ORG_UNIT_ID = oRG_UNIT_ID;
	}

	/**
	 * Renaming the TITILE field changes the property name that JPA maps by default, so the
	 * spelling must stay as it is.
	 */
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

	/**
	 * READ_COUNT is a primitive int: a new instance starts at 0, it can never hold null, and the
	 * setter also accepts negative values.
	 */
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
