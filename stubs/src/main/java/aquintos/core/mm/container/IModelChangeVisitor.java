// Stand-in for the platform API type aquintos.core.mm.container.IModelChangeVisitor, written from its callers in this plug-in.
package aquintos.core.mm.container;

import ru.novosoft.mdf.ext.MDFOutermostPackage;

/** Visitor notified by the repository about model changes. */
public interface IModelChangeVisitor<T> {

	void registered(MDFOutermostPackage outermostPackage);

	void deregistered(MDFOutermostPackage outermostPackage);

	void handleCreate(T triggeringContainer, MDFCreateChange<T> change);

	void handleDelete(T triggeringContainer, MDFDeleteChange<T> change);

	void handleRootDelete(T triggeringContainer, MDFRootDeleteChange<T> change);

	void handleAttributeChange(T triggeringContainer, MDFAttributeChange<T> change);

	void handleRelationChange(T triggeringContainer, MDFRelationChange<T> change);

	void handleBranch(T triggeringContainer, MDFBranchChange<T> change);

	void handeContextMapping(T triggeringContainer, MDFContextMappingChange<T> change);

	void handleObjectFlagChange(T triggeringContainer, MDFObjectFlagChange<T> change);

	void handleContainerChange(T triggeringContainer, MDFContainerChange<T> change);

	boolean notifyForIntermediateEvents();
}
