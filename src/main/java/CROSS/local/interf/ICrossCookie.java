/*
 * Cookie contract that exposes customer and client IDs, a validity test, a settable hash and
 * equality.
 */
package CROSS.local.interf;

public interface ICrossCookie {
	
	void setHashCode(int x);
	boolean equals(Object obj);
	int hashCode();
	boolean valid();
	void received();
	int customerID();
	long clientID();

}
