// Stand-in for the platform API type vi.auth.api.events.AuthorizationChangeEventEnum, written from its callers in this plug-in.
package vi.auth.api.events;

public enum AuthorizationChangeEventEnum {
	WHITELISTCHECK
}
