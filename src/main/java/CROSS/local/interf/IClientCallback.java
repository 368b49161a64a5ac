/*
 * Callback contract passed to ICROSSServer.clientCallbackForResult, exposing a long client ID.
 */
package CROSS.local.interf;

public interface IClientCallback {
	
	long getClientIDfromCookie();
}
