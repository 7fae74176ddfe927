/*
 * Replacement for the PermissionsDispatcher library's PermissionRequest, under the short names the
 * app calls: a pending permission request shown with a rationale.
 */
package permissions.dispatcher;

public interface PermissionRequest {
	/** Goes on and asks for the permissions. */
	void a();

	/** Gives up the request. */
	void b();
}
