// Stand-in for the platform API type vi.auth.api.events.IAuthorizationsChangeEventHandler, written from its callers in this plug-in.
package vi.auth.api.events;

public interface IAuthorizationsChangeEventHandler {
	void addAuthorizationsChangeListener(IAuthorizationsChangeListener listener);

	void removeAuthorizationsChangeListener(IAuthorizationsChangeListener listener);
}
