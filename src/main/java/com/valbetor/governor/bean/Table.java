package com.valbetor.governor.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

/**
 * 表信息类
 *
 */
public class Table implements Serializable, XmlAble {
    private static final long serialVersionUID = 1L;
    private String tableName;
    private String tableCode;
    private Column[] cols;
    private String pkField; // 主键
    private String comment;
    private List<List<Column>> columnData;
    private boolean ifDeleteOData=false;//删除原有数据
    
    
    
	public boolean isIfDeleteOData() {
		return ifDeleteOData;
	}

	public void setIfDeleteOData(boolean ifDeleteOData) {
		this.ifDeleteOData = ifDeleteOData;
	}

	public List<List<Column>> getColumnData() {
		return columnData;
	}

	public void setColumnData(List<List<Column>> columnData) {
		this.columnData = columnData;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public Column[] getCols() {
        return cols;
    }

    public void setCols(Column[] cols) {
        this.cols = cols;
    }

    public void setCols(List<Column> colsList) {
        this.cols = new Column[colsList.size()];
        colsList.toArray(this.cols);
    }

    public String getPkField() {
        return pkField;
    }

    public void setPkField(String pkField) {
        this.pkField = pkField;
    }

    @Override
    public String toString() {
        return "Table [tableName=" + tableName + ", tableCode=" + tableCode
                + ", cols=" + Arrays.toString(cols) + ", pkField=" + pkField
                + ", comment=" + comment + "]\n";
    }

    @Override
    public Element toXmlList() throws BimisException {
        return XmlUtil.toXmlList(this);
    }

    @Override
    public Element toXml() throws BimisException {
        Element table = this.toXmlList();
        table.removeChild("cols");
        for (int i = 0; i < this.cols.length; i++) {
            Element col = this.cols[i].toXmlList();
            table.addContent(col);
        }
        return table;
    }
}
