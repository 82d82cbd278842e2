package abs.ra.webservice;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background thread can be held: pause() from the background thread before a
 * question is shown, waitIfPaused() to wait for the answer, resume() from the UI thread once it is
 * given.
 */
public abstract class AbstractProgressableAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
	private final Object pauseLock = new Object();
	private boolean paused;

	public void pause()
	{
		synchronized (pauseLock)
		{
			paused = true;
		}
	}

	public void resume()
	{
		synchronized (pauseLock)
		{
			paused = false;
			pauseLock.notifyAll();
		}
	}

	public void waitIfPaused() throws InterruptedException
	{
		synchronized (pauseLock)
		{
			while (paused)
			{
				pauseLock.wait();
			}
		}
	}
}
