// Stand-in for the platform API type vi.auth.api.events.IAuthorizationsChangeListener, written from its callers in this plug-in.
package vi.auth.api.events;

public interface IAuthorizationsChangeListener {
	void receiveAuthorizationsChangedEvent(IAuthorizationChangeEvent event);
}
