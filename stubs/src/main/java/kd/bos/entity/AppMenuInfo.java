// Stand-in for the host platform: one menu of an app.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
	private String id;
	private String appId;
	private String parentId;
	private short seq;
	private String paramType;
	private String params;
	private String openType;
	private String permission;
	private String naviVector;
	private String data;
	private LocaleString name;
	private LocaleString description;
	private LocaleString formName;
	private String formId;
	private String entityNumber;
	private String shortcutIcon;

	public void setId(String id) {
		this.id = id;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setNaviVector(String naviVector) {
		this.naviVector = naviVector;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public void setFormName(LocaleString formName) {
		this.formName = formName;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public void setShortcutIcon(String shortcutIcon) {
		this.shortcutIcon = shortcutIcon;
	}

	// Getters for the host's part (the example, the tests).
	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getParentId() {
		return parentId;
	}

	public short getSeq() {
		return seq;
	}

	public String getParamType() {
		return paramType;
	}

	public String getParams() {
		return params;
	}

	public String getOpenType() {
		return openType;
	}

	public String getPermission() {
		return permission;
	}

	public String getNaviVector() {
		return naviVector;
	}

	public String getData() {
		return data;
	}

	public LocaleString getName() {
		return name;
	}

	public LocaleString getDescription() {
		return description;
	}

	public LocaleString getFormName() {
		return formName;
	}

	public String getFormId() {
		return formId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getShortcutIcon() {
		return shortcutIcon;
	}
}
