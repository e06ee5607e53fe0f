// Stand-in for the platform API type aquintos.mdf.modification.IRequiredModifiableStatesInformation, written from its callers in this plug-in.
package aquintos.mdf.modification;

public interface IRequiredModifiableStatesInformation {
}
