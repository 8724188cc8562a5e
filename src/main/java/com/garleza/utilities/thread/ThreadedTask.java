package com.garleza.utilities.thread;

/**
* This class describes a task whose action is done in a thread.
* <P>
* As a more lenient method, use ThreadedSimpleTask instead
* 
*
* @param <PARAMETER> 	The type of parameter that gets passed when the task is requested to the thread.
* @param <RESULT> 		The class of the object that gets returned as the result of the task once done in the thread.
*
*/
public abstract class ThreadedTask<PARAMETER, RESULT, PROGRESS>
{
    /**
     * This method is called to complete a Threaded Task.
     * @param parameter
     * @return value returned from the thread
     */
    protected abstract RESULT doThreadAction(PARAMETER parameter);

    /**
     * Receives the result of the task.
     */
    protected void setResult(RESULT result) { /* Default, do nothing */ };
    
    /**
     * This method is called when the task is cancelled.
     */
    protected void canceled() { /* Default, do nothing */ };
}
