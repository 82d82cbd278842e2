package abs.ra.webservice;

/**
 * Gets the outcome of a web service task on the UI thread.
 */
public interface OnAsyncTaskCompleteListener<T>
{
	void onTaskCompleteSuccess(T result);

	void onTaskFailed(Exception e);
}
