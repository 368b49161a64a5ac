/*
 * Task contract with two execute forms, with or without an argument, both returning Object.
 */
package CROSS.local.interf;

public interface IHighPriTask {
	
	Object execute(Object arg);
	Object execute();

}
