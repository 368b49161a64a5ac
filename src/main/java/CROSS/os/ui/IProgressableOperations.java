/*
 * Lets callers ask whether an operation is underway and read its progress value.
 */
package CROSS.os.ui;

public interface IProgressableOperations {
	public boolean inProgressableOperation();
	public long progress();
}
