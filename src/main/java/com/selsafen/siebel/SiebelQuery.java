/*
 * Runs a read against the inherited connection and walks the returned rows with a cursor. The
 * caller adds search, read, drill-down and MVG fields, calls query(), then moves with next() or
 * first() and reads values with get(). Each row is a Map from field name to Field, and
 * getDrillDown wraps a field's nested row list in a new SiebelQuery that is walked the same way.
 */
package com.selsafen.siebel;

import com.selsafen.GvtException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SiebelQuery extends SiebelConnection {
	private int rowNum;
	private Map data;
	private List ret = new ArrayList();
	public SiebelQuery() throws GvtException {
		init();
	}
	public SiebelQuery(String bo,String bc) throws GvtException {
		this.bo = bo;
		this.bc = bc;
		init();
	}
	public void addSearchField(String name,String value) {
		fields.add(Field.createSearchField(name, value));
	}
	public void addField(String name) {
		fields.add(Field.createReadField(name) );
	}
	public Field addDrillDown(String name) {
		Field f = Field.createDrillDownField(name, "");
		fields.add(f);
		return f;
	}
	public Field addMVGField(String name) {
		Field f = Field.createMvgField(name, "");
		fields.add(f);
		return f;
	}
	public void query() throws GvtException {
		start(getTimeout());
		if (lastError != null)
			throw new GvtException(lastError);
	}
	public void run() {
		super.run();
		// The cursor restarts before the first row, so the first next() after query() lands on row
		// 0.
		rowNum = -1;
		data = null;
		if (returnCode==0)
			ret = (ArrayList) returnData;
	}
	public boolean first() {
		rowNum = 0;
		if (ret.isEmpty())
			return false;
		data = (Map) ret.get(rowNum);
		return true;
	}
	public boolean next() {
		// With rowNum at -1 and three rows, next() yields rows 0, 1 and 2 and then false; on an
		// empty list the test -1 < -1 fails at once.
		if (rowNum < ret.size() - 1) {
			rowNum++;
			data = (Map) ret.get(rowNum);
			return true;
		} else
			return false;
	}
	/**
	 * Valid only after next() or first() has returned true, because data is null before that.
	 */
	public String get(String name) {
		return ((Field) data.get(name)).value;
	}
	public SiebelQuery getDrillDown(String name) throws GvtException {
		Field f = (Field) data.get(name);
		SiebelQuery drill = new SiebelQuery();
		drill.ret = (List) f.drillDownList;
		drill.rowNum = -1;
		return drill;
	}
	public int getRowNum() {
		return rowNum;
	}
	
	public static void main(String[] args) throws Exception {
		SiebelQuery q = new SiebelQuery("Account","Account");
		q.addSearchField("Documento", "11122233300*");
		q.addField("Name");
		q.query();
		while (q.next())
			System.out.println(q.get("Name"));
		
	}	
	public String getServlet() {
		return "/servlet/BCQuery";
	}
}
