package com.valbetor.governor.data.dataInterface;

import java.util.List;

/**
 * Supplies records of type T, either schema records or table records.
 */
public interface DataSource<T> {

	/**
	 * description: Get the schema data.
	 */
	public List<T> getSchemaData();
	
	public List<T> getTableData();	
}
