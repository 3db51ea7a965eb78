/*
 * Creates one record through the inherited connection: the caller adds write fields and calls
 * insert(), which runs start with the configured timeout and turns a set lastError into a
 * GvtException. The overriding run() keeps the returned id on success, and getServlet supplies the
 * insert path that sets this subclass apart from the query and update ones.
 */
package com.selsafen.siebel;

import com.selsafen.GvtException;

public class SiebelInsert extends SiebelConnection {
	private String id;
	public SiebelInsert() throws GvtException {
		init();
	}
	public SiebelInsert(String bo,String bc) throws GvtException {
		this.bo = bo;
		this.bc = bc;
		init();
	}
	public void addField(String name,String value) {
		fields.add(Field.createWriteField(name,value));
	}
	public void insert() throws GvtException {
		start(getTimeout());
		if (lastError != null)
			throw new GvtException(lastError);
	}
	public void run() { 
		super.run();
		// returnData is cast to the id only when returnCode equals OK; otherwise id keeps its
		// previous value, which is null on a fresh instance.
		if (returnCode == OK)
			id = (String) returnData;
	}

	public static void main(String[] args) throws Exception {
		SiebelInsert q = new SiebelInsert("Account","Account");
		q.addSearchField("Documento", "11122233301");
		q.addField("Name", "FULANO EXEMPLO TESTE 2");
		q.insert();
		System.out.println(q.returnCode);
		
		SiebelQuery q1 = new SiebelQuery("Account","Account");
		q1.addSearchField("Documento", "11122233301*");
		q1.addField("Name");
		q1.query();
		while (q1.next())
			System.out.println(q1.get("Name"));
	}
	public String getServlet() {
		return "/servlet/BCInsert";
	}
	public String getId() {
		return id;
	}
}
