/*
 * Process-wide lazily created singleton that keeps one ChangeMonitor and the thread running it.
 * setChangeMonitor should come before createChangeStreamThreadIfNotAlive. That method starts a new
 * thread named "RuleChangeMonitor" only when no thread exists yet or the previous one has ended.
 */
package com.dorrerio.alert.init;

import com.dorrerio.alert.db.monitor.ChangeMonitor;

public class ChangeStreamThreadManager
{
	private volatile static ChangeStreamThreadManager cstManager;
	private ChangeMonitor changeMonitor;
	private Thread monitorThread;

	private ChangeStreamThreadManager()
	{

	}

	public static synchronized ChangeStreamThreadManager getInstance()
	{
		if (cstManager == null)
		{
			cstManager = new ChangeStreamThreadManager();
		}
		return cstManager;
	}

	public void setChangeMonitor(ChangeMonitor changeMonitor)
	{
		this.changeMonitor = changeMonitor;
	}

	public void createChangeStreamThreadIfNotAlive()
	{
		if (monitorThread == null || !monitorThread.isAlive())
		{
			// A new Thread is required because a finished Thread cannot be started again; a null
			// monitor gives a thread that ends at once.
			this.monitorThread = new Thread(changeMonitor, "RuleChangeMonitor");
			monitorThread.start();
		}
	}
}
