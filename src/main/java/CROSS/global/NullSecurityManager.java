/*
 * A SecurityManager whose two checkPermission overloads return without throwing, so every check
 * passes.
 */
package CROSS.global;

import java.security.Permission;

/** Permits everything. */
public class NullSecurityManager extends SecurityManager {

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
}
