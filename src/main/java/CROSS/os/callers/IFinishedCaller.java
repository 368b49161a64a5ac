package CROSS.os.callers;

/**
 * In the case of an asynchronous call that produces an integer result at some
 * point, the call implementing this method will take the result as parameter.
 *
 */
public interface IFinishedCaller {
	
	public void finished(int result, IFinishedCaller selfRef);

}
