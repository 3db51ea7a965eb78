package com.selsafen.util;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

/**
 * Log de erros da aplicacao, gravado pelo log4j.
 * Niveis: 0 = debug, 1 = info, 2 = warn, 3 ou mais = error.
 */
public class LogWriter {

	private static LogWriter instance = null;

	private Category log;

	private LogWriter() {
		log = Category.getInstance(getClass());
	}

	public static synchronized LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}

	public void log(String msg, int nivel) {
		Priority p = Priority.ERROR;
		if (nivel <= 0)
			p = Priority.DEBUG;
		else if (nivel == 1)
			p = Priority.INFO;
		else if (nivel == 2)
			p = Priority.WARN;
		log.log(p, msg);
	}
}
