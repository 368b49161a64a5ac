/*
 * Empty interface used as the return type of ISyncEngine's sync, flush and urgent write calls.
 */
package CROSS.local.interf;

public interface ISyncReturn {


}
