/*
 * Collects everything a child process writes and returns it as one string. The error stream is
 * read on a separate thread while the output stream is read on the calling one. The result is the
 * error text, when not blank, followed by the output, with each line ending in a newline.
 */
package com.dorrerio.alert.action;

import java.io.DataInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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
			// Error stream, read on its own thread while the output stream is read, so that neither
			// pipe can fill up and block the process
			dtErr = new DataInputStream(process.getErrorStream());
			FutureTask<String> errTask = new FutureTask<>(() -> {
				StringBuffer err = new StringBuffer();
				String line;
				while ((line = dtErr.readLine()) != null) {
					err.append(line + "\n");
				}
				return err.toString();
			});
			new Thread(errTask).start();

			// output stream
			dtOut = new DataInputStream(process.getInputStream());
			StringBuffer out = new StringBuffer();

			while ((str = dtOut.readLine()) != null) {
				out.append(str + "\n");
			}

			sb.append(errTask.get());
			// Blank error text is dropped, so callers see only the output lines.
			if ("".equals(sb.toString().trim())) {
				sb.setLength(0);
			}

			dtErr.close();
			sb.append(out);

			dtOut.close();
			return sb.toString();
		} catch (Exception e) {
			// On any exception the text gathered so far is logged and null is returned.
			log.info("Command execution failed: Error: {}", sb.toString());
			return null;
		}
	}

}
