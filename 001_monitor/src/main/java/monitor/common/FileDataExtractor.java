package monitor.common;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.text.NumberFormat;

/**
 * Pulls whitespace-separated fields out of one loaded file. It is stateful: readFile loads the
 * text, setStartIndex moves a cursor past a marker, and each getter scans on from that cursor. One
 * instance holds one file and one cursor at a time.
 */
public class FileDataExtractor {

	private String className;
	private CmonLog cmonLog;
	private String filePath;
	private String fileContent;
	private int curFieldId;
	private int curIndex;

	public FileDataExtractor(CmonLog cmonLog) {
		this.className = "FileDataExtractor";
		// Starts at -1 because the first token found is counted as field 0.
		this.curFieldId = -1;
		this.curIndex = 0;
		this.cmonLog = cmonLog;
	}
	/**
	 * Reads the content of a file.
	 *
	 * @param sPath The path of the file to be read.
	 * @return The number of bytes read from the file.
	 * @throws Exception If there is an error while reading the file, such as if the file is not found, permission is denied, 
	 *                   if there is an error while reading the file, or if there is an out-of-memory error.
	 */
	public int readFile(String sPath) throws Exception {
			
		if(cmonLog.debugLevel > 2) {
			cmonLog.debugLogAlways(className, "readFile", "", "", "method called: File Path = " + sPath);
		}
		try {
			// Clears the old content first, so a failed read leaves fileContent null rather than
			// the previous file's text.
			reset();
			byte[] bData=Files.readAllBytes(Paths.get(sPath));
			// Decodes with the platform default charset.
			this.fileContent = new String(bData);
			this.filePath = sPath;
			return bData.length;
		} catch(NoSuchFileException e) {
			if(cmonLog.debugLevel > 2) {
				cmonLog.debugLogAlways(className, "readFile", "", "", "File not found: " + sPath + ", Reason: " + e.toString());
			}
			throw new Exception("File not found: " +sPath + ", Reason: " + e.toString());
		} catch(AccessDeniedException e) {
			if(cmonLog.debugLevel > 2) {
				cmonLog.debugLogAlways(className, "readFile", "", "", "Permission denied: " + sPath + ", Reason: " + e.toString());
			}
			throw new Exception("Permission denied: " +sPath + ", Reason: " + e.toString());				
		} catch(Exception e) {
			if(cmonLog.debugLevel > 2) {
				cmonLog.debugLogAlways(className, "readFile", "", "", "An error occurred while reading the file: " + sPath + ", Reason: " + e.toString());
			}
			throw new Exception("An error occurred while reading the file: " + sPath + ", Reason: " + e.toString());
		} catch(OutOfMemoryError e) {
			if(cmonLog.debugLevel > 2) {
				cmonLog.debugLogAlways(className, "readFile", "", "", "Out of memory error while reading the file: " + sPath);
			}
			throw new Exception("Out of memory error while reading the file: " + sPath + ", Reason: " + e.toString());
		}
	}

	/**
	 * Resets the content and file path associated with the object.
	 */
	public void reset() {
		curFieldId = -1;
		curIndex = 0;
		fileContent = null;
		filePath = null;
	}

	/**
	 * Resets the parsing position and field counter, keeping the loaded content.
	 */
    public void resetIndex() {
        // Rewinds to the start of the loaded text. Follow it with setStartIndex so that field
        // numbers count from a marker.
        curFieldId = -1;
        curIndex = 0;
    }

    /**
     * Set the start index for parsing the file content based on the given search string.
     *
     * @param sSearchString The string to search for in the file content.
     * @return The current index after setting the start index for parsing the file content.
     */
    public int setStartIndex(String sSearchString) {

        if(cmonLog.debugLevel > 2) {
            cmonLog.debugLogAlways(className, "setStartIndex", "", "", "method called. searchString = " + sSearchString);
        }

        if(fileContent == null) {
            cmonLog.errorLog(className, "setStartIndex", "", "", "fileContent is null.");
            return -1;
        }

        // Moves only curIndex, not curFieldId. Field numbers count from the match only when this
        // runs straight after readFile or resetIndex. With no match, -1 is returned and also left
        // in curIndex.
        curIndex = fileContent.indexOf(sSearchString);
        if(curIndex > -1) {
            curIndex = curIndex + sSearchString.length();
            while(curIndex < fileContent.length() && Character.isWhitespace(fileContent.charAt(curIndex))) {
                curIndex++;
            }
        }
        if(cmonLog.debugLevel > 3) {
            cmonLog.debugLogAlways(className, "setStartIndex", "", "", "File pointer set to : " + curIndex);
        }
        return curIndex;
    }

    /**
     * Set the start index for parsing the file content based on the given search string.
     *
     * @param sSearchString The character to search for in the file content.
     * @return The current index after setting the start index for parsing the file content based on the search string.
     */
    public int setStartIndex(char sSearchString) {

        if(cmonLog.debugLevel > 2) {
            cmonLog.debugLogAlways(className, "setStartIndex", "", "", "method called. searchString = " + sSearchString);
        }

        if(fileContent == null) {
            cmonLog.errorLog(className, "setStartIndex", "", "", "fileContent is null." + this.filePath);
            return -1;
        }

        // Uses the first occurrence of the character, then skips whitespace so the cursor lands on
        // the next token.
        curIndex = fileContent.indexOf(sSearchString);
    	if(curIndex > -1) {
    		curIndex++;
       	   	while(curIndex < fileContent.length() && Character.isWhitespace(fileContent.charAt(curIndex))) {
       	   		curIndex++;
       	   	}
    	}
		if(cmonLog.debugLevel > 3) {
		    cmonLog.debugLogAlways(className, "setStartIndex", "", "", "File pointer set to : " + curIndex);
    	}
    	return curIndex;
    }

    /**
     * Retrieves a double value from the file content based on the given search column index.
     *
     * @param searchCol The index of the column to search for the double value.
     * @return The double value at the specified column index, or Double.NaN if the value is not found or cannot be parsed.
     */
   public double getDoubleValueByIndex(int searchCol) {
   
	if(cmonLog.debugLevel > 2) {
		cmonLog.debugLogAlways(className, "getValueByIndex", "", "", "method called. searchCol = " + searchCol);
	}

	try {
		// curFieldId keeps counting across calls, so searchCol is an absolute number from the
		// start marker. Columns must be requested in increasing order. Asking for a column already
		// passed scans to the end and returns NaN. If no file is loaded, the null content throws
		// here and the outer catch returns NaN.
		while(curIndex < fileContent.length()) {
			if(Character.isWhitespace(fileContent.charAt(curIndex))) {
				curIndex++;
				continue;
			} else {
				curFieldId++;
			}
			int startIndex=curIndex;
			while(curIndex < fileContent.length() && !Character.isWhitespace(fileContent.charAt(curIndex))) {
				curIndex++;
			}
			if(curFieldId == searchCol) {
				try {
	      	 		return Double.parseDouble(fileContent.substring(startIndex, curIndex));
				} catch(Exception e) {
					cmonLog.errorLog(className, "getValueByIndex", "", "", "Error parsing value at index " + searchCol + ", value = " + fileContent.substring(startIndex, curIndex) + ", Reason: " + e.toString());
					return Double.NaN;
				}
			}
		}
	} catch(Exception e) {
		cmonLog.stackTraceLog(className, "getValueByIndex", "", "", "Exception in getValueByIndex method:", e);
		return Double.NaN;
	}

	if(cmonLog.debugLevel > 0) {
	    cmonLog.debugLogAlways(className, "getValueByIndex", "", "", "Column index " + searchCol + " not found.");
	}
	return Double.NaN;
    }

    /**
     * Retrieves a long value from the file content based on the given search column index.
     *
     * @param searchCol The index of the column to search for the long value.
     * @return The long value at the specified column index, or -1 if the value is not found or cannot be parsed.
     */
    public long getLongValueByIndex(int searchCol) {
    
	  if(cmonLog.debugLevel > 2) {
		  cmonLog.debugLogAlways(className, "getValueByIndex", "", "", "method called. searchCol = " + searchCol);
	  }

	  try {
		  // Same scan as getDoubleValueByIndex: every token up to the match is consumed. After a
		  // miss the cursor sits at the end, so later calls also miss until the cursor is reset.
		  while(curIndex < fileContent.length()) {
			  if(Character.isWhitespace(fileContent.charAt(curIndex))) {
				  curIndex++;
				  continue;
			  } else {
				  curFieldId++;
			  }
			  int startIndex=curIndex;
			  while(curIndex < fileContent.length() && !Character.isWhitespace(fileContent.charAt(curIndex))) {
				  curIndex++;
			  }
			  if(curFieldId == searchCol) {
				  try {
		      	 		return Long.parseLong(fileContent.substring(startIndex, curIndex));
				  } catch(Exception e) {
					  cmonLog.errorLog(className, "getValueByIndex", "", "", "Error parsing value at index " + searchCol + ", value = " + fileContent.substring(startIndex, curIndex) + ", Reason: " + e.toString() + this.filePath);
					  return -1;
				  }
			  }
		  }
	  } catch(Exception e) {
		  cmonLog.stackTraceLog(className, "getValueByIndex", "", "", "Exception in getValueByIndex method:", e);
		  return -1;
	  }
	  if(cmonLog.debugLevel > 2) {
		  cmonLog.debugLogAlways(className, "getValueByIndex", "", "", "Column index " + searchCol + " not found.");
	  }
	  return -1;
    }


	public static void main(String[] args) throws Exception {

		CmonConfig cmonConfig = new CmonConfig();
		cmonConfig.addConfigParam("logFilePath", "logs");
		CmonLog cmonLog = new CmonLog("FileDataExtractor_debug.log", "FileDataExtractor_error.log", cmonConfig);

		if(cmonLog.debugLevel > 2) {
			cmonLog.debugLogAlways("FileDataExtractor", "main", "", "", "method called.");
		}

		FileDataExtractor fde = new FileDataExtractor(cmonLog);
		String pid = null;
		String filePath = null;
		int interval = 0;
		int count = 10;
		boolean foundRequiredOptions=false;
		boolean showOutput=false;
		Object[] fieldsObj = null;
		Object[] searchStrObj = null;
		boolean usePid = false;
		boolean useFilePath = false;
		int searchType = 0;
		boolean writeOption = true;
		boolean appendOption = true;
		boolean isdirOption = true;
		boolean toStdout = false;
		try {
		   LongOpt[] longopts = new LongOpt[7];

		   longopts[0] = new LongOpt("pid", LongOpt.REQUIRED_ARGUMENT, null, 'p');
		   longopts[1] = new LongOpt("filepath", LongOpt.REQUIRED_ARGUMENT, null, 'f');
		   longopts[2] = new LongOpt("interval", LongOpt.REQUIRED_ARGUMENT, null, 'i');
		   longopts[3] = new LongOpt("showOutput", LongOpt.REQUIRED_ARGUMENT, null, 's');
		   longopts[4] = new LongOpt("fields", LongOpt.REQUIRED_ARGUMENT, null, 'F');
		   longopts[5] = new LongOpt("searchStr", LongOpt.REQUIRED_ARGUMENT, null, 'S');
		   longopts[6] = new LongOpt("count", LongOpt.REQUIRED_ARGUMENT, null, 'c');
		   Getopt getopts = new Getopt(fde.className, args, "p:f:i:s:c:", longopts);
		   // Stops Getopt printing its own errors. Unknown options arrive as '?' and are logged in
		   // the default branch.
		   getopts.setOpterr(false);
		   int c;
		   while ((c = getopts.getopt()) != -1) {
			switch (c) {
			case 'p':
				pid = getopts.getOptarg();
				usePid = true;
				break;
			case 'f':
				filePath = getopts.getOptarg();
				useFilePath = true;
				break;
			case 'i':
				try {
					// Unset leaves 0, which means no sleep. Text that is not a number falls back
					// to 10000 ms.
					interval = Integer.parseInt(getopts.getOptarg());
				} catch(Exception e) {
					interval = 10000;
				}
				foundRequiredOptions			= true;
				break;
			case 's':
				try {
					// parseBoolean never throws. Anything other than "true" (case ignored) gives
					// false.
					showOutput = Boolean.parseBoolean(getopts.getOptarg());
				} catch(Exception e) {
					showOutput = true;
				}
				foundRequiredOptions			= true;
				break;
			case 'F':
				try {
					fieldsObj = getopts.getOptarg().split(",");
				} catch(Exception e) {
					cmonLog.errorLog("className", "parseOption", "", "", "Error parsing fields argument: " + getopts.getOptarg() + ", Reason: " + e.toString() + filePath);
				}
				foundRequiredOptions			= true;
				break;
		   	case 'c':
		    		// A non-numeric count throws to the outer catch. Sampling still runs
		    		// afterwards with the options read so far.
		    		count = Integer.parseInt(getopts.getOptarg());
		    		foundRequiredOptions			= true;
		    	    	break;
			default:
				cmonLog.debugLogAlways(fde.className, "parseOption", "", "", "Ignoring invalid option = " + (char) getopts.getOptopt());
		   }
		}
		if(!usePid && !useFilePath) {
			cmonLog.errorLog("className", "parseOpt", "", "", "Mandatory option [--pid <pid>] or [--filepath <filepath>] is missing");
			return;
		}

		// Only --pid leads to sampling. A path from --pid replaces any --filepath value.
		if(usePid) {
			if (System.getProperty("os.name").toLowerCase().contains("win")) {
				// File path will be different in case of windows operating system.
				System.out.println("PId is not applicable for windows.");
				filePath= "C:\\\\proc\\" + pid + "\\";
			} else {
				filePath= "/proc/" + pid + "/";
			}
		}
		} catch(Exception e) {
			// Parse errors are reported but do not stop main. The sampling loop still runs.
			cmonLog.stackTraceLog(fde.className, "", "", "", "Exception in parsing arguments", e);
			System.out.println("Error in parse options " + e.toString());
		}

		int paramCount = 0;
		try {
			long totalSleepTime = 0L;
			long startTime = System.nanoTime();
			// readFile throws on a missing or unreadable file, and that throw leaves the loop and
			// ends all remaining samples. The "Failed to read" branches below run only for an
			// empty file.
			while(count-- > 0) {
				if(usePid) {
					//------------------------ tsk/stat -------------
					if(fde.readFile(filePath + "stat") > 0) {
							// Fields are counted from the first token after the last ')', which is
							// stat field 3 (state). utime (field 14), stime (15) and
							// delayacct_blkio_ticks (42) are columns 11, 12 and 39, read in one
							// pass because the getters must go forward.
							int index=fde.setStartIndex(')');
							if(index > -1) fde.curIndex = fde.fileContent.lastIndexOf(')') + 1;
							if(index > -1) {
								double utime = fde.getLongValueByIndex(11);
								// Counts requested values, not successful ones. A -1 or NaN result
								// is still counted.
								paramCount++;
								double stime = fde.getLongValueByIndex(12);
								paramCount++;
								double ioDelay = fde.getLongValueByIndex(39);
								paramCount++;
								if(showOutput) 
									System.out.println("stat: Index = " + 0 + ", utime = " + utime + "\n" +  "Index = " + 2 + ", stime = " + stime + "\n" +  "Index = " + 5 + ", ioDelay = " + ioDelay);
							} else {
								System.out.println("Start Index could not be set. Index value is -1");
							}
					} else {
						System.out.println("Failed to read file: " + filePath + "stat");
					}
					//------------------------ status -------------                   
					if(fde.readFile(filePath + "status") > 0) {
						// readFile has just reset curFieldId, so field 0 is the number after
						// "VmRSS:".
						int index=fde.setStartIndex("VmRSS:");
						if(index > -1) {
							double vmrss = fde.getLongValueByIndex(0);
							paramCount++;
							if(showOutput) 
								System.out.println("status: Index = " + 0 + ", vmrss = " + vmrss);
						} else {
							System.out.println("Start Index could not be set. Index value is -1");
						}
					} else {
						System.out.println("Failed to read file: " + filePath + "status");
					}

					//------------------------ io file -------------                   
					if(fde.readFile(filePath + "io") > 0) {
						// The io layout numbers the tokens after "read_bytes:" as N(0),
						// "write_bytes:"(1), M(2), "cancelled_write_bytes:"(3), K(4). Hence
						// columns 0, 2 and 4.
						int index=fde.setStartIndex("read_bytes:");
						if(index > -1) {
							double readBytes = fde.getLongValueByIndex(0);
							paramCount++;
							double writeBytes = fde.getLongValueByIndex(2);
							paramCount++;
							double cancelledWriteBytes = fde.getLongValueByIndex(4);
							paramCount++;
							if(showOutput) 
								System.out.println("io: Index = " + 0 + ", read_bytes = " + readBytes + "\n" +  "Index = " + 2 + ", write_bytes = " + writeBytes + "\n" +  "Index = " + 4 + ", cancelled_write_bytes = " + cancelledWriteBytes);
						} else {
							System.out.println("Start Index could not be set. Index value is -1");
						}
					} else {
						System.out.println("Failed to read file: " + filePath + "io");
					}

					//------------------------ limits -------------                   
					if(fde.readFile(filePath + "limits") > 0) {
						// On the "Max open files  1024  4096  files" row, the soft limit is token
						// 0 and the hard limit is token 1.
						int index=fde.setStartIndex("Max open files");
						if(index > -1) {
							double openFileSoftLimit = fde.getLongValueByIndex(0);
							paramCount++;
							double openFileHardLimit = fde.getLongValueByIndex(1);
							paramCount++;
							if(showOutput) 
								System.out.println("limits: Index = " + 0 + ", OpenFileSoftLimit = " + openFileSoftLimit + "\n" +  "Index = " + 1 + ", openFileHardLimit = " + openFileHardLimit);
						} else {
							System.out.println("Start Index could not be set. Index value is -1");
						}
					} else {
						System.out.println("Failed to read file: " + filePath + "limits");
					}


					//------------------------ meminfo -------------                   
					if(fde.readFile("/proc/meminfo") > 0) {
						int index=fde.setStartIndex("MemTotal:");
						if(index > -1) {
							double memTotal = fde.getLongValueByIndex(0);
							paramCount++;
							if(showOutput) 
								System.out.println("meminfo: Index = " + 0 + ", MemTotal = " + memTotal);
						} else {
							System.out.println("Start Index could not be set. Index value is -1");
						}
					} else {
						System.out.println("Failed to read file: /proc/meminfo");
					}


					//------------------------ uptime file -------------                   
					if(fde.readFile("/proc/uptime") > 0) {
						// indexOf("") is 0, so parsing starts at the first non-whitespace
						// character of the file.
						int index=fde.setStartIndex("");
						if(index > -1) {
							double uptime = fde.getDoubleValueByIndex(0);
							paramCount++;
							if(showOutput) 
								System.out.println("uptime : Index = " + 0 + ", uptime = " + uptime);
						} else {
							System.out.println("Start Index could not be set. Index value is -1");
						}
					} else {
						System.out.println("Failed to read file: /proc/uptime");
					}
					if(interval > 0) {
						totalSleepTime += interval;
						Thread.sleep((long) interval);
					}
				}
			}
			// The elapsed time includes the sleeps. The number is formatted with default-locale
			// digit grouping.
			String totalTime = NumberFormat.getNumberInstance().format(System.nanoTime() - startTime);
			System.out.println("TotalSamples=" + paramCount + ", TotalTime(ns)=" + totalTime);
		} catch(Exception e) {
			System.out.println("Unexpected error " + filePath + ", Reason: " + e.toString());
		}
	}

}
