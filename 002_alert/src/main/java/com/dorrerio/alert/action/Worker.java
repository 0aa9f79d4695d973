package com.dorrerio.alert.action;

import java.io.DataInputStream;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Worker implements Callable<String> {
	private static final 	Logger 		 log 	  = LogManager.getLogger(ThreadDumpJob.class);
	private final Process process;

	Worker(Process process) {
		this.process = process;
	}

	public String call() {
		DataInputStream dtErr;
		DataInputStream dtOut;
		String str;
		StringBuffer sb = new StringBuffer();

		try {
			// Error stream
			dtErr = new DataInputStream(process.getErrorStream());

			while ((str = dtErr.readLine()) != null) {
				sb.append(str + "\n");
			}

			if ("".equals(sb.toString().trim())) {
				sb.setLength(0);
			}

			dtErr.close();

			// output stream
			dtOut = new DataInputStream(process.getInputStream());

			while ((str = dtOut.readLine()) != null) {
				sb.append(str + "\n");
			}

			dtOut.close();
			return sb.toString();
		} catch (Exception e) {
			log.info("Command execution failed: Error: {}", sb.toString());
			return null;
		}
	}

}
