package com.valbetor.governor.bean;

/**
 * 视图信息类
 *
 */
public class View {
    private String name;
    private String dmlSql;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDmlSql() {
        return dmlSql;
    }
    public void setDmlSql(String dmlSql) {
        this.dmlSql = dmlSql;
    }
    @Override
    public String toString() {
        return "View [name=" + name + ", dmlSql=" + dmlSql + "]";
    }
    
}
