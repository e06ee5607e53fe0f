// Stand-in for the platform API type vi.auth.api.events.IAuthorizationChangeEvent, written from its callers in this plug-in.
package vi.auth.api.events;

public interface IAuthorizationChangeEvent {
	AuthorizationChangeEventEnum getType();
}
