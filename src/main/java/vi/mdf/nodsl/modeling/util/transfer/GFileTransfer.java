package vi.mdf.nodsl.modeling.util.transfer;

/**
 * Transfer of model elements that also carries the names of the selected files.
 */
public interface GFileTransfer extends GTransfer
{
	/**
	 * Sets the file names of the selected objects.
	 */
	void setSelectedFileNames(String[] filenames);

	/**
	 * Returns the file names given to setSelectedFileNames.
	 */
	public String[] getSelectedFileNames();
}
