// Stand-in for the platform API type aquintos.core.mm.container.IVetoableModelChangeVisitor, written from its callers in this plug-in.
package aquintos.core.mm.container;

public interface IVetoableModelChangeVisitor<T> extends IModelChangeVisitor<T> {
}
