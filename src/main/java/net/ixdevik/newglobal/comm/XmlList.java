package net.ixdevik.newglobal.comm;

/**
 * One update item of the update XML: the row it targets (where, table), the column values (data)
 * and whether the row is deleted (del).
 */
public class XmlList {
	private String where;
	private String table;
	private String data;
	private String del;

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}
}
