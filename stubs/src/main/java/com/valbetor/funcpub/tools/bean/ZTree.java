/* Stand-in for the funcpub module (com.valbetor.funcpub): one zTree node; json-lib turns its properties into the node's JSON. */
package com.valbetor.funcpub.tools.bean;

public class ZTree {

	private String id;

	private String pId;

	private String name;

	private String icon;

	private String url;

	private String target;

	private int level;

	private boolean isParent;

	private String title;

	private String path;

	public ZTree(String id, String pId, String name, String icon, String url, String target, int level,
			boolean isParent, String title, String path) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.icon = icon;
		this.url = url;
		this.target = target;
		this.level = level;
		this.isParent = isParent;
		this.title = title;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	/** 对应zTree的JSON属性pId */
	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public String getTarget() {
		return target;
	}

	public int getLevel() {
		return level;
	}

	/** 对应zTree的JSON属性isParent */
	public boolean getIsParent() {
		return isParent;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
