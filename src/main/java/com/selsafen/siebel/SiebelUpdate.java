/*
 * Changes existing records through the inherited connection: search fields pick the records, write
 * fields carry the new values, and update() runs start with the configured timeout and records the
 * outcome in the flag that isUpdated reports.
 */
package com.selsafen.siebel;

import com.selsafen.GvtException;

public class SiebelUpdate extends SiebelConnection {
	private boolean updated=false;
	public SiebelUpdate() throws GvtException {
		init();
	}
	public SiebelUpdate(String bo,String bc) throws GvtException {
		this.bo = bo;
		this.bc = bc;
		init();
	}
	public void addSearchField(String name,String value) {
		fields.add(Field.createSearchField(name,value));
	}
	public void addField(String name,String value) {
		fields.add(Field.createWriteField(name,value));
	}
	public void update() throws GvtException {
		start(getTimeout());
		// A returnCode of 1 only clears the flag and throws nothing, even when lastError is set;
		// any other code throws on lastError and otherwise marks the update as done.
		if (returnCode==1)
			updated=false;
		else {
			if (lastError != null) {
				updated = false;
				throw new GvtException(lastError);
			}
			updated = true;
		}
	}
	public void run() { 
		super.run();
	}

	public static void main(String[] args) throws Exception {
		SiebelUpdate q = new SiebelUpdate("Account","Account");
		q.addSearchField("Documento", "11122233300");
		q.addField("Name","FULANO EXEMPLO TESTE");
		q.update();
		System.out.println(q.returnCode);
		
		SiebelQuery q1 = new SiebelQuery("Account","Account");
		q1.addSearchField("Documento", "11122233300*");
		q1.addField("Name");
		q1.query();
		while (q1.next())
			System.out.println(q1.get("Name"));
	}
	public String getServlet() {
		return "/servlet/BCUpdate";
	}
	public boolean isUpdated() {
		return updated;
	}
}
