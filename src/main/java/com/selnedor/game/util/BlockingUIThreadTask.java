/*
 * Runs a Callable on the UI thread and blocks the calling thread until it finishes or a timeout
 * passes, 1000 ms by default. On the UI thread itself the task runs inline. A null task or a
 * thrown exception yields the default value. A timeout returns whatever m_result holds, which is
 * the default unless an earlier call stored a result.
 */
package com.selnedor.game.util;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.Callable;

public class BlockingUIThreadTask<T>
{
	private final Activity m_activity;
	private final Callable<T> m_task;
	private final long m_timeout_milles;
	private T m_result;
	private final T m_def_value;
	
	public BlockingUIThreadTask(Activity activity, T def_value, Callable<T> task)
	{
		m_activity = activity;
		m_task = task;
		m_timeout_milles = 1000;
		m_def_value = def_value;
		m_result = m_def_value;
	}
	
	public BlockingUIThreadTask(Activity activity, T def_value, Callable<T> task, long timeout_milles)
	{
		m_activity = activity;
		m_task = task;
		m_timeout_milles = timeout_milles;
		m_def_value = def_value;
		m_result = m_def_value;
	}
	
	public T execute()
	{
		if(m_task == null)
			return m_def_value;
		
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			try
			{
				m_result = m_task.call();
			}
			catch(Exception e)
			{
				m_result = m_def_value;
			}				
		}else
		{
			final Runnable uiTask = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						m_result = m_task.call();
					}
					catch(Exception e)
					{
						m_result = m_def_value;
					}
					synchronized(this)
					{
						this.notify();
					}
				}
			};
			
			// The caller takes the runnable's lock before posting it, so the UI thread's notify,
			// which needs the same lock, cannot fire before wait releases it. An interrupt ends
			// the wait early.
			synchronized(uiTask)
			{
				m_activity.runOnUiThread(uiTask);
				try
				{
					uiTask.wait(m_timeout_milles);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
		
		return m_result;
	}
}
