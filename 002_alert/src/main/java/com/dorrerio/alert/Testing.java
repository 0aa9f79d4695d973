/*
 * Console experiment with exceptions and threads. testing prints markers, throws, and throws again
 * from the catch block; in finally it sleeps five seconds and calls itself again. The static
 * Runnable does the same, but in finally it starts a new named thread that runs itself. main
 * starts the first such thread.
 */
package com.dorrerio.alert;

public class Testing {
	public void testing() throws Exception
	{
		System.out.println("t1");
		try
		{
			System.out.println("try1");
			throw new Exception();
		}
		catch (Exception e)
		{
			System.out.println("try2");
			throw new Exception();
		}
		finally
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			testing();
		}
	}
	
	public static void stthread()
	{
		Thread tt = new Thread(r, "pppppppppp");
		tt.start();
	}
	static Runnable r=new Runnable()
	{
		public void testing() throws Exception
		{
			System.out.println("t1");
			try
			{
				System.out.println("try1");
				throw new Exception();
			}
			catch (Exception e)
			{
				System.out.println("try2");
				throw new Exception();
			}
			finally
			{
				try
				{
					Thread.sleep(5000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				stthread();
			}
		}
		
		
		@Override
		public void run()
		{
			try
			{
				testing();
			}
			catch (Exception e)
			{
				// This line is reached only after the finally block has already started the next
				// thread, so each thread prints it once.
				System.out.println("--------");
			}
			
		}
	};
	public static void main(String[] args)
	{

	Thread tt = new Thread(r, "tttttttttttttttttt");
	tt.start();
	}

}
