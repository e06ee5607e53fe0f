package vi.mdf.nodsl.modeling.util.scope;

/**
 * The scope states of a thread which can be switched off temporarily by
 * {@link AbstractMDFScopeHandler#runWithScopeStates(java.util.EnumSet, aquintos.utilities.concurrent.ICallable)}.
 */
public enum MDFScopeState {
	/** the scope is not active */
	DISABLED,
	/** new artifacts are not added to the active scope */
	DISABLED_ADD_NEW_ARTIFACTS_TO_SCOPE,
	/** the scope boundary is not considered */
	DISABLED_IS_IN_SCOPE_BOUNDARY
}
