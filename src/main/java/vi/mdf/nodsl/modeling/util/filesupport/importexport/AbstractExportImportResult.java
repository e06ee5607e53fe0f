package vi.mdf.nodsl.modeling.util.filesupport.importexport;

import aquintos.utilities.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.novosoft.mdf.ext.MDFFile;

/**
 * Generic abstract class to hold result from @link {@link MDFFileExportInformation} and
 * {@link MDFFileImportInformation}
 * 
 */
public abstract class AbstractExportImportResult<T> {
	/**
	 * Class holding information on occurred zip errors
	 * 
	 */
	public static final class ZipError {
		private MDFFile _file;
		private String _path;
		private String _message;

		/**
		 * Creates a new {@link ZipError} instance
		 * 
		 * @param file
		 * @param path
		 * @param message
		 */
		public ZipError(MDFFile file, String path, String message) {
			_file = file;
			_path = path;
			_message = message;
		}
		/**
		 * 
		 * @return Returns the file
		 */
		public MDFFile getFile() {
			return _file;
		}
		/**
		 * 
		 * @return Returns the path
		 */
		public String getPath() {
			return _path;
		}
		/**
		 * 
		 * @return Returns the message
		 */
		public String getMessage() {
			return _message;
		}
		
		/**
		 * Hash and equality both use file, message and path, with two nulls counting as equal, so
		 * identical errors collapse into one entry in the Set returned by getZipErrors.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((_file == null) ? 0 : _file.hashCode());
			result = prime * result
					+ ((_message == null) ? 0 : _message.hashCode());
			result = prime * result
					+ ((_path == null) ? 0 : _path.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ZipError other = (ZipError) obj;
			if (_file == null) {
				if (other._file != null)
					return false;
			} else if (!_file.equals(other._file))
				return false;
			if (_message == null) {
				if (other._message != null)
					return false;
			} else if (!_message.equals(other._message))
				return false;
			if (_path == null) {
				if (other._path != null)
					return false;
			} else if (!_path.equals(other._path))
				return false;
			return true;
		}

	}

	/**
	 * Duplicates collapse in the set, and insertion order is not kept.
	 */
	private final Set<T> _invalidElements = new HashSet<T>();
	/**
	 * Holds all zip {@link Exception}s with {@link File}s that caused them.
	 * 
	 */
	protected List<Pair<File, Throwable>> _zipErrors = new ArrayList<Pair<File, Throwable>>();
	/**
	 * Stays null until setException is called, so null means no exception was recorded.
	 */
	private Exception _occurredException;

	/**
	 * Creates a new instance
	 */
	protected AbstractExportImportResult() {
	}

	/**
	 * Adds an invalid element to the result
	 * 
	 * @param element
	 */
	public void addInvalidElement(T element) {
		this._invalidElements.add(element);
	}

	/**
	 * Returns all invalid elements from the result
	 * 
	 * @return
	 */
	public Set<T> getInvalidElements() {
		// Returns the live set, so changes made by the caller alter this result.
		return this._invalidElements;
	}

	/**
	 * Set zip error
	 * 
	 * @param errors Null pointer safe
	 */
	public void setZipErrors(List<Pair<File, Throwable>> errors) {
		// A null list keeps the previously stored errors instead of clearing them.
		if (errors == null)
			return;
		// The list is stored as given, so later changes by the caller show up here.
		_zipErrors = errors;
	}

	/**
	 * Returns all {@link ZipError}s that occurred
	 * 
	 * @return
	 */
	public abstract Set<ZipError> getZipErrors();

	/**
	 * This method sets the exception which stopped <br>
	 * the execution of the operation.
	 * 
	 * @param e
	 *            Exception thrown
	 */
	public void setException(Exception e) {
		this._occurredException = e;
	}

	/**
	 * This method returns the exception which stopped <br>
	 * the execution of the operation.
	 * 
	 * @return Exception thrown
	 */
	public Exception getException() {
		return this._occurredException;
	}

}
