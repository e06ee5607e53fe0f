package vi.mdf.nodsl.modeling.util.filesupport.richtext;

import aquintos.log.Log;
import aquintos.utilities.Pair;
import aquintos.utilities.collections.HashSet;
import aquintos.utilities.collections.Triple;
import aquintos.utilities.concurrent.ThreadUtils;
import aquintos.utilities.io.IOUtils;
import aquintos.utilities.io.StreamHelper;

import com.ning.compress.lzf.LZFInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.hsqldb.jdbc.JDBCDriver;

import ru.novosoft.mdf.ext.MDFAutoCloseable;
import ru.novosoft.mdf.ext.MDFOutermostPackage;

import vi.mdf.nodsl.modeling.internal.IInternalMDFOutermostPackage;

/**
 * Provides connection management of local richtext database.
 */
public class MDFRichTextLocalDataBaseManager {
	/**
	 * Defragmentation of sql-database is triggered if the size of the database
	 * increases more than a fixed value.
	 */
	public static final int DB_SIZE_CHANGE_FOR_DEFRAG = 1024 * 1024;

	static {
		// keep hsqldb from reconfiguring the logging
		if (System.getProperty("hsqldb.reconfig_logging") == null) {
			// Set only when absent, so a value given at startup takes precedence.
			System.setProperty("hsqldb.reconfig_logging", "false");
		}
	}
	private static final Logger log = Logger.getLogger("hsqldb");

	static {
		// default: WARNING
		log.setLevel(Level.WARNING);
	}

	/**
	 * Cache keys are File objects, and File equality compares path strings. Two spellings of the
	 * same folder therefore get separate connections. Access to this map is guarded by _lock.
	 */
	private static Map<File, MDFRichtTextConnection> _richTextDBConnectionCache = new HashMap<File, MDFRichtTextConnection>();
	/**
	 * Holds the data-file size recorded after the last CHECKPOINT DEFRAG. With no entry for a
	 * folder, the next close defrags.
	 */
	private static Map<File, Long> _richTextDBSizeCache = new HashMap<File, Long>();
	/**
	 * Prepared statements are cached per connection and are not closed by the methods that use
	 * them. They are closed when closeConnection runs or when getAllRichTextFiles hits an
	 * SQLException.
	 */
	private static Map<Connection, Map<String, PreparedStatement>> _preparedStatementCache = new HashMap<Connection, Map<String, PreparedStatement>>();

	private static final String UUID_TABLE_COLUMN = "uuid";
	private static final String FILE_NAME_TABLE_COLUMN = "filename";
	private static final String FILE_DATA_TABLE_COLUMN = "file";
	private static final String SHORT_FILE_DATA_TABLE_COLUMN = "shortfile";
	/**
	 * Constant for the maximum file size that is written to the
	 * SHORT_FILE_DATA_TABLE_COLUMN of the richtext table. Larger files are
	 * stored as blob in the FILE_DATA_TABLE_COLUMN.
	 */
	private static final int SHORT_FILE_LENGTH_LIMIT = 1024 * 1024;
	private static final String IS_HTML_PREVIEW_FILE = "isHTMLPreviewFile";
	private static final String DELETION_CANDIDATE_COLUMN = "fileIsCandidateForDeletion";

	/**
	 * Name of table in local richtext database.
	 */
	public static final String TABLE_NAME = "RICHTEXT_TABLE";

	/**
	 * A count above zero means the target already holds the rich text.
	 */
	private static final String SELECT_COUNT_STATEMENT = "SELECT COUNT(*) FROM " + TABLE_NAME
			+ " WHERE " + UUID_TABLE_COLUMN + "=?";

	/**
	 * The column order of this select is used by index elsewhere: getFileData reads 3 and 4, and
	 * getAllRichTextFiles reads 2 and 5. Reordering it changes what those reads return.
	 */
	private static final String SELECT_ALL_STATEMENT = "SELECT " + UUID_TABLE_COLUMN + ", "
			+ FILE_NAME_TABLE_COLUMN + ", " + FILE_DATA_TABLE_COLUMN + ", " +
			SHORT_FILE_DATA_TABLE_COLUMN + ", " +
			IS_HTML_PREVIEW_FILE + ", " + DELETION_CANDIDATE_COLUMN + " FROM " + TABLE_NAME;

	private static final String GET_SINGLE_FILE_STATEMENT = SELECT_ALL_STATEMENT + " WHERE "
			+ UUID_TABLE_COLUMN + "=? AND " + FILE_NAME_TABLE_COLUMN + "=?";

	private static final String GET_RICHTEXT_CONTENT_STATEMENT = SELECT_ALL_STATEMENT
			+ " WHERE " + UUID_TABLE_COLUMN + "=? AND " + IS_HTML_PREVIEW_FILE + "=?";

	private static final String GET_ALL_RICHTEXT_CONTENT_STATEMENT = SELECT_ALL_STATEMENT
			+ " WHERE " + UUID_TABLE_COLUMN + "=?";

	/**
	 * The parameter order uuid, filename, file, shortfile, preview flag, deletion flag is set by
	 * index in insertRichText.
	 */
	private static final String INSERT_NEW_RICHTEXT_FILE_STATEMENT = "INSERT INTO "
			+ TABLE_NAME + " (" + UUID_TABLE_COLUMN + "," + FILE_NAME_TABLE_COLUMN + ","
			+ FILE_DATA_TABLE_COLUMN + "," + SHORT_FILE_DATA_TABLE_COLUMN + ","
			+ IS_HTML_PREVIEW_FILE
			+ "," + DELETION_CANDIDATE_COLUMN + ") values " + "(?,?,?,?,?,?)";

	/**
	 * MERGE is keyed on the pair (uuid, filename). A matching row is overwritten and any other row
	 * is inserted. The CASTs give the VALUES row the table's column types, and VARBINARY(1048576)
	 * equals SHORT_FILE_LENGTH_LIMIT (1024 * 1024), so both must change together. The INSERT
	 * branch lists values without column names, so it relies on the table's column order.
	 */
	private static final String UPDATE_OR_INSERT_RICHTEXT_FILE_STATEMENT = "MERGE INTO " +
			TABLE_NAME +
			" USING (" +
			"VALUES(CAST(? AS VARCHAR(255)), CAST(? AS VARCHAR(200)), CAST(? AS BLOB), CAST(? AS VARBINARY(1048576)), CAST(? AS BOOLEAN), CAST(? AS BOOLEAN))) " +
			"AS vals(" + UUID_TABLE_COLUMN + "," + FILE_NAME_TABLE_COLUMN + "," + FILE_DATA_TABLE_COLUMN + "," + SHORT_FILE_DATA_TABLE_COLUMN + "," + IS_HTML_PREVIEW_FILE + "," + DELETION_CANDIDATE_COLUMN + ") " +
			"ON (" + TABLE_NAME + "." + UUID_TABLE_COLUMN + "," + TABLE_NAME + "." + FILE_NAME_TABLE_COLUMN + ")=(vals." + UUID_TABLE_COLUMN + ",vals." + FILE_NAME_TABLE_COLUMN + ") " +
			"WHEN MATCHED THEN UPDATE SET " + TABLE_NAME + "." + FILE_DATA_TABLE_COLUMN + "=vals." + FILE_DATA_TABLE_COLUMN + "," +
			TABLE_NAME + "." + SHORT_FILE_DATA_TABLE_COLUMN + "=vals." + SHORT_FILE_DATA_TABLE_COLUMN + "," +
			TABLE_NAME + "." + IS_HTML_PREVIEW_FILE + "=vals." + IS_HTML_PREVIEW_FILE + "," +
			TABLE_NAME + "." + DELETION_CANDIDATE_COLUMN + "=vals." + DELETION_CANDIDATE_COLUMN + " " +
			"WHEN NOT MATCHED THEN INSERT VALUES " + "vals." + UUID_TABLE_COLUMN + ", vals."
			+ FILE_NAME_TABLE_COLUMN + ", vals." + FILE_DATA_TABLE_COLUMN + ", " +
			"vals." + SHORT_FILE_DATA_TABLE_COLUMN + ", vals."
			+ IS_HTML_PREVIEW_FILE + ", vals." + DELETION_CANDIDATE_COLUMN;

	/**
	 * DISTINCT because one rich text has one row per file.
	 */
	private static final String COUNT_ALL_RICHT_TEXTS = "SELECT COUNT(DISTINCT " + UUID_TABLE_COLUMN + ") FROM " + TABLE_NAME;

	private static final String GET_ALL_RICHT_TEXTS = "SELECT DISTINCT " + UUID_TABLE_COLUMN + " FROM " + TABLE_NAME;

	private static final String MARK_RICHTEXT_AS_DELETION_CANDIDATE_STATEMENT = "UPDATE " + TABLE_NAME + " SET "
			+ DELETION_CANDIDATE_COLUMN + "=? WHERE " + UUID_TABLE_COLUMN + "=?";

	private static final String CLEANUP_RICHTEXTS_STATEMENT = "SELECT DISTINCT " + UUID_TABLE_COLUMN + " FROM "
			+ TABLE_NAME + " WHERE " + DELETION_CANDIDATE_COLUMN + "=true";

	private static final String DELETE_ALL_RICHTEXTS_DELETION_CANDIDATE = "DELETE FROM "
			+ TABLE_NAME + " WHERE " + DELETION_CANDIDATE_COLUMN + "=true";

	private static final String CLEANUP_ALL_RICHTEXTS_STATEMENT = "SELECT DISTINCT " + UUID_TABLE_COLUMN + " FROM "
			+ TABLE_NAME;

	private static final String DELETE_RICHTEXT_STATEMENT = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + UUID_TABLE_COLUMN + "=?";

	private static final String DELETE_HTML_PREVIEW_STATEMENT = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + UUID_TABLE_COLUMN + "=? AND " + IS_HTML_PREVIEW_FILE + "=true";

	private static final String DELETE_SINGLE_FILE_STATEMENT = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + UUID_TABLE_COLUMN + "=? AND " + FILE_NAME_TABLE_COLUMN + "=?";

	private static final String GET_ACTUAL_VERSION_STATEMENT =
			"SELECT " + "MAJOR" + ", " + "MINOR" + ", " + "MICRO" + " FROM " + "VERSION";

	private static final String INVALIDATE_DELETION_CANDIDATES = "UPDATE " + TABLE_NAME
			+ " SET " + DELETION_CANDIDATE_COLUMN + "=false WHERE " +
			DELETION_CANDIDATE_COLUMN + "=true";

	// <major>.<minor>.<micro>
	private static String CURRENT_VERSION = "1.1.5";

	static {
		// Used only for the console line below.
		int majorVersion = JDBCDriver.driverInstance.getMajorVersion();
		int minorVersion = JDBCDriver.driverInstance.getMinorVersion();

		System.out.println("Using HSQL DB Driver " + majorVersion + ":" + minorVersion);
	}

	/**
	 * Guards the connection cache and the usage counts, and is held for the whole of
	 * copyRichTexts. Being reentrant lets nested connection requests run while it is held.
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	/**
	 * Serialises inserts, batched updates and merges. The shown code takes _insertLock first and
	 * _lock second, never the other way round, so that order must be kept.
	 */
	private static ReentrantLock _insertLock = new ReentrantLock();

	/**
	 * Asynchronous storage of richtext files from the model into the local
	 * richtext database of the files workspace.
	 * <p>
	 * Queued richtexts are processed in one separate thread and written in
	 * batches, grouped by their database directory.
	 * <p>
	 * Methods are <b>Thread Safe</b>.
	 */
	public static final class LocalRichTextStorageExecutor implements MDFAutoCloseable {
		/**
		 * Each element holds the UUID, the (LZF flag, bytes) pair and the database folder. The
		 * queue is unbounded, so put blocks only until the element is added.
		 */
		private BlockingQueue<Triple<String, Pair<Boolean, byte[]>, File>> _richTextQueue =
				new LinkedBlockingQueue<>();
		/**
		 * Volatile because close() writes it on the caller's thread and the processing thread
		 * reads it.
		 */
		private volatile boolean _keepProcessing = true;

		/**
		 * Maximum number of richtexts collected into one batch.
		 */
		private static final int MAX_ITEMS = 500;

		/**
		 * Starts the processing thread.
		 * <p>
		 * It can be used within a try-with-resources. Constructor will
		 * start-off the thread and after a call to {@code close()} the thread
		 * ends once the queue is drained.
		 */
		public LocalRichTextStorageExecutor() {
			// Field initializers, including _callable, run before the constructor body, so start()
			// sees the callable even though it is declared further down.
			_keepProcessing = true;
			start();
		}

		private void start() {
			// _task stays null until this assignment.
			_task = ThreadUtils.executeInSeparateThread(_callable);
		}

		/**
		 * Stops the processing once all queued richtexts have been stored.
		 */
		@Override
		public void close() {
			// Does not interrupt the thread. The loop notices the flag after at most one 500 ms
			// sleep and exits only once the queue is empty, so items queued before that are still
			// stored.
			_keepProcessing = false;
		}

		/**
		 * Checks if the processing thread is still intended to run and if it's
		 * still running.
		 * 
		 * @return {@code TRUE} if the thread of this task is still running,
		 *         {@code false} otherwise.
		 */
		public boolean isRunning() {
			// Returns false right after close(), even while the queue is still being drained.
			if (_keepProcessing && _task != null && !_task.isCancelled() && !_task.isDone()) {
				return true;
			}

			return false;
		}

		/**
		 * Thread-safe method to add new richtext to processing queue.
		 * 
		 * @param item
		 *            - richtext item to be stored asynchronously: {@code uuid},
		 *            [{@code newCompression, data}], {@code directory}
		 * @return {@code TRUE} if item was added to the queue, {@code false}
		 *         otherwise.
		 */
		public boolean addRichText(Triple<String, Pair<Boolean, byte[]>, File> item) {
			try {
				// Fails only if the calling thread is interrupted, and the item is then not
				// queued.
				_richTextQueue.put(item);
			} catch (InterruptedException e) {
				Log.logException("", e);
				return false;
			}

			return true;
		}

		/**
		 * To give access to the progress of the job task.
		 * 
		 * @return the task object of this runnable.
		 */
		public Future<Void> getTask() {
			return _task;
		}

		/**
		 * Drains the queue in batches of up to {@link #MAX_ITEMS} richtexts and
		 * stores them into their databases.
		 * <p>
		 * Ends once {@code close()} was called and the queue is empty.
		 */
		private Callable<Void> _callable = () -> {
			try {
				while (true) {
					// The loop exits only when closed and empty, so close() never drops queued
					// items.
					if (!_keepProcessing && _richTextQueue.isEmpty()) {
						return null;
					}

					if (_richTextQueue.isEmpty()) {
						// Polling interval, so a newly queued item may wait up to 500 ms before
						// being picked up.
						Thread.sleep(500);
						continue;
					}

					// OBS: map-ception; serves the collection purpose
					Map<File, Map<String, Pair<Boolean, byte[]>>> connection2RichTexts =
							Collections.synchronizedMap(new HashMap<>()); // file -> uuid -> newCompression
																				// -> dataBytes
					int counter = 0;

					// batch drainage
					while (true) {
						// The short timeout returns null when the queue is momentarily empty. That
						// null falls through and ends the batch.
						Triple<String, Pair<Boolean, byte[]>, File> item =
								_richTextQueue.poll(10, TimeUnit.MILLISECONDS);

						// An item with a null UUID, data or folder is dropped. It is not counted,
						// and it ends the current batch early.
						if (item != null) {
							String richTextUUID = item.getValue1();
							if (richTextUUID != null) {
								Pair<Boolean, byte[]> data = item.getValue2(); // from tuple: data
								if (null != data) {
									File connection = item.getValue3();
									if (connection != null) {
										Map<String, Pair<Boolean, byte[]>> uuid2Data =
												connection2RichTexts.get(connection);
										if (null == uuid2Data) {
											uuid2Data =
													Collections.synchronizedMap(new HashMap<>());
											connection2RichTexts.put(connection, uuid2Data);
										}
										uuid2Data.put(richTextUUID, data);

										counter++;
										// Collecting continues while items are waiting, up to
										// MAX_ITEMS per batch. For example, 1200 queued items are
										// stored as 500, 500 and 200.
										if (!_richTextQueue.isEmpty() && counter < MAX_ITEMS) {
											continue; // continue batching
										}
									}
								}
							}
						}

						// store the collected batch
						try {
							// updateOrInsertRichTextBatched logs and rolls back SQL and IO
							// failures itself, so a failing folder does not stop the others.
							connection2RichTexts.entrySet().forEach(entry -> {
								updateOrInsertRichTextBatched(entry.getValue(), entry.getKey());
							});
						} finally {
							connection2RichTexts = null;
						}
						// end of one round of batching
						break;
					} // -- end of while(true) [batch] next; but keep going
				}
			} catch (Exception e) {
				// Any other exception ends the processing thread, and items still queued are not
				// stored. isRunning then returns false because the task is done.
				Log.logException("", e);
				// The interrupt status is set again on the way out.
				Thread.currentThread().interrupt();
			}

			return null;
		};

		/**
		 * The future of the running storage task.
		 */
		private Future<Void> _task;

	}

	/**
	 * Gets the connection for rich text db in folder below directory. If there
	 * is no db below directory a new db is created and the richtext table is
	 * added.
	 * 
	 * _lock is taken by the calling method
	 * [getConnectionToRichTextDataBase(File)].
	 * 
	 * @param dbFolder
	 *            the richtextdb directory
	 * @return the db connection
	 * @throws SQLException
	 */
	private static Connection getRichTextDataBaseSQLConnection(File dbFolder) throws SQLException {
		Properties properties = new Properties();

		// Default HSQLDB user with an empty password.
		String username = "SA";
		String password = "";
		properties.setProperty("user", username);
		properties.setProperty("password", password);
		// shutdown=true makes HSQLDB shut the database down when its last connection closes, which
		// releases the database files.
		properties.setProperty("shutdown", "true");

		properties.setProperty("hsqldb.full_log_replay", "true");
		properties.setProperty("hsqldb.nio_max_size", "512");
		properties.setProperty("hsqldb.cache_size", "100000");
		// With data logging off, changes are written to disk only by CHECKPOINT or shutdown. This
		// is why the CHECKPOINT calls in this class matter.
		properties.setProperty("hsqldb.log_data", "false");

		// The database files are named richtextDB.* inside dbFolder.
		Connection connection =
				DriverManager.getConnection(
						"jdbc:hsqldb:file:" + dbFolder.getAbsolutePath()
								+ File.separator
								+ "richtextDB", properties);

		// Autocommit is off, so every write through this connection stays pending until commit or
		// rollback is called on it.
		connection.setAutoCommit(false);

		// Creation or upgrade happens before the checkpoint, so the schema is persisted right
		// away.
		ensureRichTextDB(connection);

		try (Statement statement = connection.createStatement()) {
			statement.execute("CHECKPOINT");
		}

		return connection;
	}

	/**
	 * Creates the richtext database if it has no tables yet, otherwise updates
	 * it to the current version.
	 */
	private static void ensureRichTextDB(Connection connection) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		/*
		 * HSQLDBM ResultSet: TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE,
		 * REMARKS, TYPE_CAT, TYPE_SCHEM, TYPE_NAME, SELF_REFERENCING_COL_NAME,
		 * REF_GENERATION
		 */
		ResultSet resultSet = metaData.getTables(null, null, null, new String[] {
				"TABLE"
		});

		// Any existing table marks an existing database, which is upgraded. Otherwise the full
		// schema is created.
		if (!resultSet.next()) {
			createRichTextDB(connection);
		} else {
			updateRichTextDB(connection);
		}
	}

	/**
	 * Sets the file scales before any data exists, then creates the table, the index and the
	 * version row.
	 */
	private static void createRichTextDB(Connection connection) throws SQLException {
		// must be done before the first insert
		connection.createStatement().execute("SET FILES SCALE 64");

		// settings for the lob storage
		connection.createStatement().execute("SET FILES LOB SCALE 16");
		// Makes the LOB bookkeeping tables cached, like the richtext table.
		connection.createStatement().execute("SET TABLE SYSTEM_LOBS.BLOCKS TYPE CACHED");
		connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOBS TYPE CACHED");
		connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOB_IDS TYPE CACHED");

		// Column order uuid, filename, file, shortfile, isHTMLPreviewFile, deletion flag is relied
		// on by the positional MERGE insert and by the column indexes read in getFileData.
		connection.createStatement().execute("CREATE CACHED TABLE " + TABLE_NAME +
				" (" +
				UUID_TABLE_COLUMN + " VARCHAR(255), " +
				FILE_NAME_TABLE_COLUMN + " VARCHAR(200), " +
				FILE_DATA_TABLE_COLUMN + " BLOB, " +
				SHORT_FILE_DATA_TABLE_COLUMN + " VARBINARY(" + SHORT_FILE_LENGTH_LIMIT + ")" +
				" DEFAULT NULL, " +
				IS_HTML_PREVIEW_FILE + " BOOLEAN, " +
				DELETION_CANDIDATE_COLUMN + " BOOLEAN" +
				")");
		// All lookups, deletes and counts filter by uuid.
		connection.createStatement().execute("CREATE INDEX UUID_INDEX ON " + TABLE_NAME + "(" + UUID_TABLE_COLUMN + ")");

		// can store single data line inside database
		connection.createStatement().execute("CREATE TABLE VERSION (MAJOR INTEGER," +
				"MINOR INTEGER, MICRO INTEGER)");
		// write actual version
		try (PreparedStatement versionStatement =
				connection.prepareStatement("INSERT INTO VERSION (" + "MAJOR" + "," + "MINOR" + ","
						+ "MICRO" + ") values(?,?,?)")) {
			// CURRENT_VERSION must have exactly three numeric parts, or nextToken or parseInt
			// throws.
			StringTokenizer versionTokenizer = new StringTokenizer(CURRENT_VERSION, ".");

			versionStatement.setInt(1, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.setInt(2, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.setInt(3, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.execute();

			// Needed because autocommit is off.
			commit(connection);
		}
	}

	/**
	 * Upgrade steps cascade: once a branch matches, older is set and every later step runs too.
	 * For example, a 1.1.0 database gets the LOB cached settings, the deletion-flag reset and the
	 * shortfile alter.
	 */
	private static void updateRichTextDB(Connection connection) throws SQLException {
		// ensure newer properties
		String actualVersion = getActualVersion(connection);

		// An equal version needs no DDL and no commit.
		if (CURRENT_VERSION.equals(actualVersion)) {
			return; // we have nothing to do here
		}

		PreparedStatement versionStatement = null;

		boolean older = false;

		try {
			// ensure properties only available in version 1.0.0, new in 1.1.0
			if ("1.0.0".equals(actualVersion)) {
				// BEFORE isHTMLPreviewFile keeps the upgraded column order equal to that of a
				// fresh table. The positional MERGE insert and the index-based reads in
				// getFileData depend on it.
				connection.createStatement().execute("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
						SHORT_FILE_DATA_TABLE_COLUMN + " VARBINARY(" + SHORT_FILE_LENGTH_LIMIT +
						")" +
						" DEFAULT NULL BEFORE " + IS_HTML_PREVIEW_FILE);

				connection.createStatement().execute("SET TABLE " + TABLE_NAME + " TYPE CACHED");

				older = true;
			}

			if (older || "1.1.0".equals(actualVersion)) {
				connection.createStatement().execute("SET TABLE SYSTEM_LOBS.BLOCKS TYPE CACHED");
				connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOBS TYPE CACHED");
				connection.createStatement().execute("SET TABLE SYSTEM_LOBS.LOB_IDS TYPE CACHED");
				older = true;
			}

			// Versions 1.1.1 and 1.1.2 need no schema change and only pass older on.
			if (older || "1.1.1".equals(actualVersion)) {
				older = true;
			}

			if (older || "1.1.2".equals(actualVersion)) {
				older = true;
			}

			if (older || "1.1.3".equals(actualVersion)) {
				// clear the deletion flag of all files
				connection.createStatement().execute(INVALIDATE_DELETION_CANDIDATES);
				older = true;
			}

			if (older || "1.1.4".equals(actualVersion)) {
				// Sets shortfile to the current SHORT_FILE_LENGTH_LIMIT.
				connection.createStatement().execute("ALTER TABLE " + TABLE_NAME + " ALTER COLUMN "
						+ SHORT_FILE_DATA_TABLE_COLUMN + " VARBINARY(" + SHORT_FILE_LENGTH_LIMIT + ")");
				older = true;
			}

			// version update code ends here
			// final write to db

			versionStatement = connection.prepareStatement("UPDATE " + "VERSION" + " SET " +
					"MAJOR" + "=?" + ", " + "MINOR" + "=?" + ", " +
					"MICRO" + "=?");
			StringTokenizer versionTokenizer = new StringTokenizer(CURRENT_VERSION, ".");

			versionStatement.setInt(1, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.setInt(2, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.setInt(3, Integer.parseInt(versionTokenizer.nextToken()));
			versionStatement.execute();

			// Commits the upgrade and the new version row.
			commit(connection);
		} finally {
			closeStatementNullChecked(versionStatement);
		}
	}

	/**
	 * Inserts file data into local rich text db dir
	 * 
	 * PRECONDITION: richText with UUID this file belongs to has to exist.
	 * 
	 * @param richTextUUID
	 *            the UUID of the rich text this file belongs to
	 * @param fileName
	 *            the name of this file
	 * @param fileData
	 *            the data of the file stored in a byte array
	 * @param isHTMLPreviewFile
	 *            {@code TRUE} if the file contains html preview data,
	 *            {@code FALSE} for every other file type.
	 * @param connection
	 *            the connection of the diagram to use to write it into the DB
	 * @throws SQLException
	 *             if any problem occurs during DB insert
	 * @throws IOException
	 *             if any problem occurs during DB insert
	 */
	public static void insertFileInRichTextDB(String richTextUUID, String fileName,
			byte[] fileData,
			boolean isHTMLPreviewFile, Connection connection)
			throws SQLException,
			IOException {
		// fileData must not be null, since its length is passed on. Nothing is committed here.
		try (ByteArrayInputStream is = new ByteArrayInputStream(fileData)) {
			insertNewRichTextLocked(richTextUUID, fileName, is, fileData.length,
					isHTMLPreviewFile, false, connection);
		}
	}

	/**
	 * Inserts file data into local rich text db dir
	 * 
	 * PRECONDITION: richText with UUID this file belongs to has to exist.
	 * 
	 * @param richTextUUID
	 *            the UUID of the rich text this file belongs to
	 * @param fileName
	 *            the name of this file
	 * @param zipInputStream
	 *            the stream the data of the file is read from
	 * @param isHTMLPreviewFile
	 *            {@code TRUE} if the file contains html preview data,
	 *            {@code FALSE} for every other file type.
	 * @param connection
	 *            the connection of the diagram to use to write it into the DB
	 * @throws SQLException
	 *             if any problem occurs during DB insert
	 * @throws IOException
	 *             if any problem occurs during DB insert
	 */
	public static void insertFileInRichTextDB(String richTextUUID, String fileName,
			InputStream zipInputStream,
			boolean isHTMLPreviewFile, Connection connection)
			throws SQLException,
			IOException {
		// -1 makes insertRichText buffer the whole stream before choosing a column. Nothing is
		// committed here.
		insertNewRichTextLocked(richTextUUID, fileName, zipInputStream, -1, isHTMLPreviewFile,
				false,
				connection);
	}

	/**
	 * @param richTextUUID
	 * @param fileName
	 * @param inputStream
	 *            size of content is {@code size} bytes from stream
	 * @param size
	 *            negative if unknown
	 * @param isHTMLPreviewFile
	 * @param isCandidateForDelete
	 * @param connection
	 * @throws SQLException
	 * @throws IOException
	 */
	private static void insertNewRichTextLocked(String richTextUUID, String fileName,
			InputStream inputStream,
			int size, boolean isHTMLPreviewFile, boolean isCandidateForDelete, Connection connection)
			throws SQLException, IOException {
		// The INSERT statement comes from the per-connection cache and is used only here. Holding
		// _insertLock keeps two threads from setting its parameters at the same time.
		_insertLock.lock();

		try {
			PreparedStatement insertRichTextStatement =
					getPreparedStatement(connection, INSERT_NEW_RICHTEXT_FILE_STATEMENT);

			insertRichText(richTextUUID, fileName, inputStream, size, isHTMLPreviewFile,
					isCandidateForDelete, insertRichTextStatement);
		} finally {
			_insertLock.unlock();
		}
	}

	/**
	 * Stores a batch of richtexts into the local richtext database of the given
	 * directory, inserting new files and updating existing ones.
	 * 
	 * @param richTextUUID2Data
	 *            maps the UUIDs of the richtexts to the decision {@code TRUE}
	 *            if the data is LZF-compressed ({@code FALSE}: zip) and the
	 *            data in {@code byte[]}-format.
	 * @param richTextDbDirectory
	 *            the directory of the richtext database
	 */
	public static void updateOrInsertRichTextBatched(
			Map<String, Pair<Boolean, byte[]>> richTextUUID2Data, File richTextDbDirectory) {
		// A null folder stores nothing and throws nothing.
		if (richTextDbDirectory == null) {
			return;
		}
		Connection connection = null;

		// _insertLock is held across the batch and the commit, so no other batch or locked insert
		// interleaves with it.
		_insertLock.lock();

		try {
			try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
					getConnectionToRichTextDataBase(richTextDbDirectory)) {
				connection = mdfRichtTextManager.getConnection();

				try (PreparedStatement preparedStatement =
						connection.prepareStatement(UPDATE_OR_INSERT_RICHTEXT_FILE_STATEMENT)) {
					for (Map.Entry<String, Pair<Boolean, byte[]>> uuid2Data : richTextUUID2Data
							.entrySet()) {
						String uuid = uuid2Data.getKey();
						Pair<Boolean, byte[]> data = uuid2Data.getValue();

						// Entries with a null UUID or null data are skipped.
						if (uuid == null || data == null) {
							continue;
						}

						// Unboxing throws NullPointerException for a null flag, which the catch
						// below does not handle.
						boolean newCompression = data.getValue1();
						byte[] bytes = data.getValue2();
						if (newCompression) {
							readLZFEntries(uuid, bytes, preparedStatement);
						} else {
							readZipEntries(uuid, bytes, preparedStatement);
						}
					}

					// One batch holds every file of every rich text for this folder.
					preparedStatement.executeBatch();
					preparedStatement.clearParameters();
					preparedStatement.clearBatch();
				}
			} catch (SQLException | IOException e) {
				Log.logException("", e);

				try {
					// The connection is still null if acquiring it failed, and
					// rollback(Connection) ignores null.
					rollback(connection);
				} catch (SQLException e1) {
					Log.logException("", e1);
				}
				// Skips the commit, while the outer finally still releases _insertLock.
				return; // do not commit below
			}

			try {
				// A failed commit is only logged.
				commit(connection);
			} catch (SQLException e) {
				Log.logException("", e);
			}
		} finally {
			_insertLock.unlock();
		}
	}

	/**
	 * Read and add entries from zip-compressed data to the prepared
	 * statement.
	 * 
	 * @param richTextUUID
	 *            The UUID of the richtext under consideration.
	 * @param data
	 *            Zip compressed content elements that shall be stored.
	 * @param preparedStatement
	 *            The prepared statement from richtext UUID, richtext file,
	 *            richtext HTML preview file, etc.
	 */
	private static void readZipEntries(String richTextUUID, byte[] data,
			PreparedStatement preparedStatement)
			throws IOException, SQLException {
		// Each zip entry becomes one row, named by the entry name.
		try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry = null;

			while ((entry = zipInputStream.getNextEntry()) != null) {
				byte[] extra = entry.getExtra();
				// The preview flag comes from the entry's extra field, decoded with the platform
				// charset.
				boolean isHTMLPreviewFile = extra != null
						&& "htmlPreviewFile".equals(new String(extra));

				try(ByteArrayOutputStream bytesOut = new ByteArrayOutputStream()) {
					// Copies only the current entry, because the zip stream ends at each entry
					// boundary.
					IOUtils.copy(zipInputStream, bytesOut);

					String fileName = entry.getName();
					byte[] buffer = bytesOut.toByteArray();

					preparedStatement.setString(1, richTextUUID);
					preparedStatement.setString(2, fileName);

					// The boundary is inclusive. Exactly 1,048,576 bytes go to the short column,
					// and 1,048,577 bytes go to the blob.
					if (buffer.length <= SHORT_FILE_LENGTH_LIMIT) {
						// Only one of the two data columns is set and the other is null.
						// getFileData reads the short column first.
						preparedStatement.setNull(3, Types.BLOB);
						preparedStatement.setBytes(4, buffer);
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
						preparedStatement.setBlob(3, bis, buffer.length);
						preparedStatement.setNull(4, Types.VARBINARY);
					}
				}

				preparedStatement.setBoolean(5, isHTMLPreviewFile);
				// Stored files are not deletion candidates, and on update the MERGE also clears an
				// existing flag.
				preparedStatement.setBoolean(6, false);

				// Rows are only added to the batch here, and the caller executes them.
				preparedStatement.addBatch();
			}
		}
	}

	/**
	 * Read and add entries with LZF-compressed content to the prepared
	 * statement.<br>
	 * The entries are:
	 * <ul>
	 * <li>{@code fileName} - the name of the rich text file,</li>
	 * <li>{@code isHTMLPreviewFile} - the rich text file is or is part of an
	 * HTML preview,</li>
	 * <li>{@code byteArray} - the actual file content in the form of an array of
	 * bytes.</li>
	 * </ul>
	 * 
	 * @param richTextUUID
	 *            The UUID of the richtext under consideration.
	 * @param data
	 *            Set of content elements from LZF compressed stream that shall
	 *            be stored.
	 * @param preparedStatement
	 *            The prepared statement from richtext UUID, richtext file,
	 *            richtext HTML preview file, etc.
	 */
	private static void readLZFEntries(String richTextUUID, byte[] data,
			PreparedStatement preparedStatement)
			throws IOException, SQLException {
		// Layout: an int file count, then for each file a UTF name, a boolean preview flag, an int
		// length and that many LZF-compressed bytes. Only the content is LZF, and the framing is
		// plain DataInput format.
		try (DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data))) {
			// number of elements to be read from stream
			int numOfFiles = dataInputStream.readInt();

			for (int i = 0; i < numOfFiles; i++) {
				// file name
				String fileName = dataInputStream.readUTF();

				boolean isHTMLPreviewFile = dataInputStream.readBoolean();

				// content; the LZF compressed array
				int compressedLength = dataInputStream.readInt();
				// A negative length read from the data throws NegativeArraySizeException.
				byte[] compressedContent = new byte[compressedLength];
				dataInputStream.read(compressedContent);

				ByteArrayInputStream byteStream = new ByteArrayInputStream(compressedContent);
				// Decompresses the single file content that was just read.
				InputStream is = new LZFInputStream(byteStream);
				try(ByteArrayOutputStream bytesOut = new ByteArrayOutputStream()) {
					IOUtils.copy(is, bytesOut);

					byte[] buffer = bytesOut.toByteArray();

					preparedStatement.setString(1, richTextUUID);
					preparedStatement.setString(2, fileName);

					// Same inclusive threshold as the zip path.
					if (buffer.length <= SHORT_FILE_LENGTH_LIMIT) {
						preparedStatement.setNull(3, Types.BLOB);
						preparedStatement.setBytes(4, buffer);
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
						preparedStatement.setBlob(3, bis, buffer.length);
						preparedStatement.setNull(4, Types.VARBINARY);
					}
				}

				preparedStatement.setBoolean(5, isHTMLPreviewFile);
				preparedStatement.setBoolean(6, false);

				preparedStatement.addBatch();
			}
		}

	}

	/**
	 * Reads the serialized content of a richtext and stores it into the local
	 * richtext database, inserting new files and updating existing ones.
	 * 
	 * @param is
	 *            serialized stream of a {@code RichText} to read the bytes
	 *            from.
	 * @param size
	 *            size (in bytes) of serialized content to read from
	 *            {@code is}.
	 * @param richTextUUID
	 *            UUID of the richtext under consideration.
	 * @param newCompression
	 *            {@code TRUE} if the content is LZF-compressed, {@code FALSE}
	 *            if it is zip-compressed.
	 * @param richTextDbDirectory
	 *            The richtext database-directory to set up connection to where
	 *            the RICHTEXT_TABLE shall be used to store the data.
	 */
	public static void updateOrInsertRichText(InputStream is, long size, String richTextUUID,
			boolean newCompression, File richTextDbDirectory) throws IOException {
		// The whole serialized content is buffered in memory before parsing.
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			StreamHelper.readFully(is, bos, size);

			// map-ception, serves purpose
			Map<String, Pair<Boolean, byte[]>> uuid2Data = new HashMap<>(); // uuid -> newCompression ->
																							// dataBytes

			uuid2Data.put(richTextUUID, new Pair<>(newCompression, bos.toByteArray()));

			// A single-entry batch with the same handling: SQL and parse failures are logged, not
			// thrown.
			updateOrInsertRichTextBatched(uuid2Data, richTextDbDirectory);
		}
	}

	/**
	 * @param richTextUUID
	 * @param fileName
	 * @param inputStream
	 *            size of content is {@code size} bytes from stream
	 * @param size
	 *            negative if unknown
	 * @param isHTMLPreviewFile
	 * @param isCandidateForDelete
	 * @param connection
	 * @throws SQLException
	 * @throws IOException
	 */
	private static void insertNewRichTextNotLocked(String richTextUUID, String fileName,
			InputStream inputStream, int size,
			boolean isHTMLPreviewFile, boolean isCandidateForDelete, Connection connection)
			throws SQLException, IOException {
		// Uses a fresh statement instead of the cache, because callers such as copy and merge do
		// not hold _insertLock.
		try (PreparedStatement insertRichTextStatement =
				connection.prepareStatement(INSERT_NEW_RICHTEXT_FILE_STATEMENT)) {
			insertRichText(richTextUUID, fileName, inputStream, size, isHTMLPreviewFile,
					isCandidateForDelete, insertRichTextStatement);
		}
	}

	/**
	 * Executes one row immediately rather than batching it, and never commits.
	 */
	private static void insertRichText(String richTextUUID, String fileName, InputStream inputStream,
			int size,
			boolean isHTMLPreviewFile, boolean isCandidateForDelete,
			PreparedStatement insertRichTextStatement) throws SQLException, IOException {
		InputStream actualInputStream = inputStream;
		int actualSize = size;

		insertRichTextStatement.setString(1, richTextUUID);
		insertRichTextStatement.setString(2, fileName);

		byte[] data = null;

		// An unknown length, such as -1, buffers the whole stream in memory to learn its size.
		if (size < 0) { // for unknown input-length
			try (ByteArrayOutputStream bytesOut = new ByteArrayOutputStream()) {
				IOUtils.copy(inputStream, bytesOut);

				data = bytesOut.toByteArray();
			}

			actualInputStream = new ByteArrayInputStream(data);
			actualSize = data.length;
		}

		// Content up to the limit goes to the short column, and anything larger is streamed as a
		// blob.
		if (actualSize <= SHORT_FILE_LENGTH_LIMIT) {
			if (data == null) {
				data = new byte[actualSize];

				actualInputStream.read(data);
			}

			insertRichTextStatement.setNull(3, Types.BLOB);
			insertRichTextStatement.setBytes(4, data);
		} else {
			// The blob is read from the stream with its known length.
			insertRichTextStatement.setBlob(3, actualInputStream, actualSize);
			insertRichTextStatement.setNull(4, Types.VARBINARY);
		}

		insertRichTextStatement.setBoolean(5, isHTMLPreviewFile);
		insertRichTextStatement.setBoolean(6, isCandidateForDelete);

		insertRichTextStatement.executeUpdate();
	}

	/**
	 * Inserts file data into local rich text db dir
	 * 
	 * PRECONDITION: richText with UUID this file belongs to has to exist.
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param richTextDBFolder
	 *            the location of the rich text db directory the diagram belongs
	 *            to
	 * @param richTextUUID
	 *            the UUID of the rich text this file belongs to
	 * @param fileName
	 *            the name of this file
	 * @param zipInputStream
	 *            the stream the data of the file is read from
	 * @param isHTMLPreviewFile
	 *            {@code TRUE} if the file contains html preview data,
	 *            {@code FALSE} for every other file type.
	 * @throws SQLException
	 *             if any problem occurs during DB insert
	 */
	public static void insertFileInRichTextDB(String richTextDBFolder,
			String richTextUUID, String fileName,
			InputStream zipInputStream, boolean isHTMLPreviewFile)
			throws Exception {
		// Inserts one file and commits it. On any failure it rolls back and rethrows.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(richTextDBFolder)) {
			Connection connection = mdfRichtTextManager.getConnection();
			try {
				insertNewRichTextLocked(richTextUUID, fileName, zipInputStream, -1,
						isHTMLPreviewFile,
						false, connection);
				commit(connection);
			} catch (Exception e) {
				rollback(connection);
				throw e;
			}
		}
	}

	/**
	 * Reads all files belonging to rich text with the given UUID and packs this
	 * files into a map of file names and file data.
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of this RichText
	 * @param richTextUUID
	 *            the UUID of the rich text
	 * @param htmlPreviewFiles
	 *            {@code TRUE}: get only HTML preview files; {@code FALSE}: get
	 *            all files except HTML preview files
	 * @return the map of file names and file data
	 * @throws SQLException
	 *             if a problem with the DB occurs
	 */
	public static Map<String, byte[]> getRichTextFiles(MDFOutermostPackage outermostPackage,
			String richTextUUID,
			boolean htmlPreviewFiles) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			return getRichTextFiles(connection, richTextUUID, htmlPreviewFiles);
		}
	}

	/**
	 * Reads all files belonging to rich text with the given UUID and packs this
	 * files into a map of file names and file data.
	 * 
	 * @param connection
	 *            the connection of the outermost package this RichText
	 * @param richTextUUID
	 *            the UUID of the rich text
	 * @param htmlPreviewFiles
	 *            {@code TRUE}: get only HTML preview files; {@code FALSE}: get
	 *            all files except HTML preview files
	 * @return the map of file names and file data
	 * @throws SQLException
	 *             if a problem with the DB occurs
	 */
	public static Map<String, byte[]> getRichTextFiles(Connection connection, String richTextUUID,
			boolean htmlPreviewFiles) throws SQLException {
		try (PreparedStatement getRichTextDataStatement =
				connection.prepareStatement(GET_RICHTEXT_CONTENT_STATEMENT)) {
			getRichTextDataStatement.setString(1, richTextUUID);
			// false returns every file except HTML preview files.
			getRichTextDataStatement.setBoolean(2, htmlPreviewFiles);

			try (ResultSet resultSet = getRichTextDataStatement.executeQuery()) {
				Map<String, byte[]> result = new HashMap<String, byte[]>();

				while (resultSet.next()) {
					// If several rows share a file name, the map keeps the last one read. An
					// unknown UUID yields an empty map.
					String fileName = resultSet.getString(FILE_NAME_TABLE_COLUMN);
					byte[] fileData = getFileData(resultSet);

					result.put(fileName, fileData);
				}

				return result;
			}
		}
	}

	/**
	 * Reads all files of the rich text with the given UUID using the given
	 * connection.
	 * <p>
	 * Other more general richtext files related methods:
	 * {@link MDFRichTextLocalDataBaseManager#getRichTextFiles}
	 * 
	 * @param connection
	 *            The active connection used to determine how and where to get
	 *            filecontents.
	 * @param richTextUUID
	 *            String handled by database for the unique richtext this file
	 *            belongs to
	 * @return map( filename, Pair(filecontent, isHTMLPreview) )
	 * @throws SQLException
	 */
	public static Map<String, Pair<byte[], Boolean>> getAllRichTextFiles(Connection connection,
			String richTextUUID) throws SQLException {
		// The statement is cached and is not closed here. On SQLException every cached statement
		// of this connection is closed and dropped, so the next call prepares fresh ones.
		boolean removeCachedPreparedStatementOnError = false;
		PreparedStatement getRichTextDataStatement =
				getPreparedStatement(connection, GET_ALL_RICHTEXT_CONTENT_STATEMENT);
		ResultSet resultSet = null;
		try {
			getRichTextDataStatement.setString(1, richTextUUID);
			resultSet = getRichTextDataStatement.executeQuery();
			Map<String, Pair<byte[], Boolean>> result = new HashMap<String, Pair<byte[], Boolean>>();

			while (resultSet.next()) {
				// Indexes 2 and 5 follow the column order of SELECT_ALL_STATEMENT.
				String fileName = resultSet.getString(2);
				byte[] fileData = getFileData(resultSet);
				boolean isHTMLPreview = resultSet.getBoolean(5);

				result.put(fileName, new Pair<byte[], Boolean>(fileData, isHTMLPreview));
			}
			return result;
		} catch (SQLException e) {
			removeCachedPreparedStatementOnError = true;
			throw e;
		} finally {
			// if an SQL Exception occurs remove prepared statements of this
			// connection from cache
			if (removeCachedPreparedStatementOnError) {
				removeAllPreparedStatementsFromCache(connection);
			}
			closeResultSetNullChecked(resultSet);
		}
	}

	/**
	 * Reads all files of the rich text with the given UUID.
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 * @param richTextUUID
	 * @return map( filename, Pair(filecontent, isHTMLPreview) )
	 * @throws SQLException
	 */
	public static Map<String, Pair<byte[], Boolean>> getAllRichTextFiles(
			MDFOutermostPackage outermostPackage, String richTextUUID) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();
			
			return getAllRichTextFiles(connection, richTextUUID);
		}
	}

	/**
	 * Removes all prepared statements for the given connection from cache
	 * 
	 * @param connection
	 *            the connection the prepared statements belong to
	 * @throws SQLException
	 */
	private static void removeAllPreparedStatementsFromCache(Connection connection)
			throws SQLException {
		// The entry is removed before its statements are closed, so no later lookup returns a
		// closed statement.
		Map<String, PreparedStatement> mapOfPreparedStatements =
				_preparedStatementCache.remove(connection);

		if (mapOfPreparedStatements != null) {
			for (PreparedStatement preparedStatement : mapOfPreparedStatements.values()) {
				closeStatementNullChecked(preparedStatement);
			}
		}
	}

	/**
	 * Gets prepared statement for the passed String, which is stored in a cache
	 * <p>
	 * If the statement does not exist in the cache a new one is created and put
	 * into the cache
	 * 
	 * @param connection
	 *            the connection the prepared statement belongs to
	 * @param thePreparedStatement
	 *            the prepared statement as String
	 * @return the created or cached prepared statement
	 * @throws SQLException
	 */
	private static PreparedStatement getPreparedStatement(Connection connection,
			String thePreparedStatement) throws SQLException {
		// Statements are keyed by SQL text per connection, and the inner map is created on first
		// use.
		PreparedStatement preparedStatement = null;

		Map<String, PreparedStatement> preparedStatemetnsMap =
				_preparedStatementCache.get(connection);

		if (preparedStatemetnsMap != null) {
			preparedStatement = preparedStatemetnsMap.get(thePreparedStatement);
		} else {
			Map<String, PreparedStatement> map = new HashMap<String, PreparedStatement>();
			_preparedStatementCache.put(connection, map);
		}

		if (preparedStatement == null) {
			preparedStatement = connection.prepareStatement(thePreparedStatement);
			// Reads the inner map again because it may have been created just above.
			_preparedStatementCache.get(connection).put(thePreparedStatement, preparedStatement);
		}

		return preparedStatement;
	}

	/**
	 * Writes the memory changes to disk for the given richtext database folder.
	 * <p>
	 * This is done by a SQL-checkpoint.
	 * 
	 * @param richTextWorkspaceDirectory
	 *            the location where all local richtext database files are
	 *            located
	 */
	public static void persistentCommitToDB(File richTextWorkspaceDirectory) {
		// Only checkpoints a connection already cached for exactly this folder, and never opens
		// one.
		_lock.lock();

		try {
			MDFRichtTextConnection mdfRichtTextConnection =
					_richTextDBConnectionCache.get(richTextWorkspaceDirectory);

			if (mdfRichtTextConnection != null) {
				Connection connection = mdfRichtTextConnection.getConnection();

				if (!connection.isClosed()) {
					try (Statement statement = connection.createStatement()) {
						statement.execute("CHECKPOINT");
					}
				}
			}
		} catch (SQLException e) {
			// A failed checkpoint is only logged.
			Log.logException("Could not checkpoint all changes to richtext database stored in: "
					+ richTextWorkspaceDirectory.getAbsolutePath(), e);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * closes the Connection to a richtext db-file
	 * 
	 * @param richTextWorkspaceDirectory
	 *            the location where all local richtext database files are
	 *            located
	 * @return {@code TRUE} if the connection is closed, {@code FALSE} otherwise
	 */
	public static boolean closeConnection(File richTextWorkspaceDirectory) {
		return closeConnection(richTextWorkspaceDirectory, true);
	}

	/**
	 * closes the Connection to a richtext db-file
	 * 
	 * @param richTextWorkspaceDirectory
	 *            the location where all local richtext database files are
	 *            located
	 * @param callCheckPointDefrag
	 *            {@code TRUE} if a checkpoint defrag should be called,
	 *            {@code FALSE} otherwise
	 * @return {@code TRUE} if the connection is closed, {@code FALSE} otherwise
	 */
	public static boolean closeConnection(File richTextWorkspaceDirectory, boolean callCheckPointDefrag) {
		// Returns true if no connection is cached, if it was closed, or if an SQLException
		// occurred. Returns false only while the connection is in use.
		_lock.lock();

		try {
			MDFRichtTextConnection mdfRichtTextConnection =
					_richTextDBConnectionCache.get(richTextWorkspaceDirectory);

			if (mdfRichtTextConnection == null) {
				return true;
			}
			// In use means at least one wrapper from getConnectionToRichTextDataBase has not been
			// closed yet. The connection then stays open and cached, and false is returned.
			if (!mdfRichtTextConnection.isInUse()) {
				Connection connection = mdfRichtTextConnection.getConnection();

				if (!connection.isClosed()) {
					removeAllPreparedStatementsFromCache(connection);

					// Pending work is committed before the checkpoint so that the checkpoint
					// writes it to disk.
					connection.commit();

					// Defrag runs only if the data file grew by more than
					// DB_SIZE_CHANGE_FOR_DEFRAG. For example, 5,000,000 to 6,100,000 bytes is a
					// growth of 1,100,000, which is more than 1,048,576, so it defrags. With no
					// recorded size (first close), it always defrags, and a shrinking file never
					// triggers it.
					Long oldSize = _richTextDBSizeCache.get(richTextWorkspaceDirectory);
					boolean executeDefrag = true;

					if (oldSize != null) {
						long newSize = getDbFileSize(richTextWorkspaceDirectory);

						executeDefrag = newSize - oldSize > DB_SIZE_CHANGE_FOR_DEFRAG;
					}

					try (Statement statement = connection.createStatement()) {
						// defrag only if the database grew enough since the
						// last defrag
						if (executeDefrag && callCheckPointDefrag) {
							statement.execute("CHECKPOINT DEFRAG");
							// The size after defrag becomes the baseline for the next growth
							// check.
							_richTextDBSizeCache.put(richTextWorkspaceDirectory,
									getDbFileSize(richTextWorkspaceDirectory));
						} else {
							// A plain checkpoint persists changes without compacting the file.
							statement.execute("CHECKPOINT");
						}
					}

					// The last connection closing shuts the database down, because of
					// shutdown=true.
					connection.close();
				}

				// An entry whose connection was already closed is removed too.
				_richTextDBConnectionCache.remove(richTextWorkspaceDirectory);
				return true;
			}
		} catch (SQLException e) {
			// On failure the cache entry is kept. If the connection ended up closed, the next
			// getConnectionToRichTextDataBase call reopens it.
			Log.logException("Could not close connection to richtext database stored in: "
					+ richTextWorkspaceDirectory.getAbsolutePath(), e);

			// treat the connection as closed
			return true;
		} finally {
			_lock.unlock();
		}

		return false;
	}

	/**
	 * closes the Connection to the richtext db-file
	 * 
	 * @param outermostPackage
	 *            The containers to be closed.
	 */
	public static void closeConnection(MDFOutermostPackage outermostPackage) {
		// The result is ignored, so a connection that is still in use stays open.
		File richTextWorkspaceDirectory = outermostPackage.getRichTextWorkspaceDirectory();

		closeConnection(richTextWorkspaceDirectory);
	}

	/**
	 * closes the Connection to the richtext db-file
	 * 
	 * @param outermostPackage
	 *            The containers to be closed.
	 *            <p>
	 * @param callCheckPointDefrag
	 *            {@code TRUE} if a checkpoint defrag should be called,
	 *            {@code FALSE} otherwise
	 * @return {@code TRUE} if the connection is closed, {@code FALSE} otherwise
	 */
	public static boolean closeConnection(MDFOutermostPackage outermostPackage, boolean callCheckPointDefrag) {
		File richTextWorkspaceDirectory = outermostPackage.getRichTextWorkspaceDirectory();

		return closeConnection(richTextWorkspaceDirectory, callCheckPointDefrag);
	}

	/**
	 * mark all files belonging to the rich text with the given UUID as
	 * deletion-candidates
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of this RichText
	 * @param richTextUUID
	 *            the uuid of the rich text
	 * @param markAsDeletionCandidate
	 *            {@code TRUE} for all files belonging to this UUID marked as
	 *            deletion-candidates, {@code FALSE} otherwise
	 * @throws SQLException
	 */
	public static void markRichTextAsDeletionCandidate(MDFOutermostPackage outermostPackage,
			String richTextUUID,
			boolean markAsDeletionCandidate) throws SQLException {
		// The flag change is committed immediately.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement statement =
					connection.prepareStatement(MARK_RICHTEXT_AS_DELETION_CANDIDATE_STATEMENT)) {
				statement.setBoolean(1, markAsDeletionCandidate);
				statement.setString(2, richTextUUID);

				statement.executeUpdate();
			}

			commit(connection);
		}
	}

	/**
	 * mark all files belonging to the rich texts with the given UUIDs as
	 * deletion-candidates
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of this RichText
	 * @param allMarkedRichTextAsDeletionCandidateMap
	 *            uuid to markAsDeletionCandidate flag
	 * @throws SQLException
	 */
	public static void markRichTextAsDeletionCandidateBatch(MDFOutermostPackage outermostPackage,
			Map<String, Boolean> allMarkedRichTextAsDeletionCandidateMap) throws SQLException {
		// Executes every 1000 entries; for example, 2500 entries run as 1000, 1000 and 500. A null
		// flag value throws NullPointerException.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement statement =
					connection.prepareStatement(MARK_RICHTEXT_AS_DELETION_CANDIDATE_STATEMENT)) {
				boolean hasPendingStatements = false;
				int batch = 0;

				for (Map.Entry<String, Boolean> entry : allMarkedRichTextAsDeletionCandidateMap
						.entrySet()) {
					statement.setBoolean(1, entry.getValue().booleanValue());
					statement.setString(2, entry.getKey());

					statement.addBatch();

					hasPendingStatements = true;
					batch++;

					if (batch == 1000) {
						statement.executeBatch();
						batch = 0;
						hasPendingStatements = false;
					}
				}

				// Skips an empty execute when the count is a multiple of 1000.
				if (hasPendingStatements) { // if not previously executed
					statement.executeBatch();
				}

				statement.clearParameters();
				statement.clearBatch();
			}

			// One commit covers all flag changes.
			commit(connection);
		}
	}

	/**
	 * this method is called during model load and handles all rich texts
	 * marked as deletion candidates: the mark is removed from those whose
	 * uuid's are in the richTextUUIDsInModel set, all others are removed
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the package of the model
	 * @param richTextUUIDsInModel
	 *            a set of all uuid's currently in the model
	 * @param monitor
	 *            the monitor needed for ProgressDialog, 100 will we reported as
	 *            worked after connection is taken
	 * @throws SQLException
	 */
	public static void cleanupRichTextDatabase(MDFOutermostPackage outermostPackage,
			Set<String>
					richTextUUIDsInModel,
			IProgressMonitor monitor) throws SQLException {
		// Nested calls reuse the same cached connection while the result set is open.
		// markRichTextAsDeletionCandidate commits on every call. removeRichText does not commit,
		// so its deletions become durable only with the next commit on this connection, for
		// example the commit in closeConnection.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			// Progress is reported once the connection is acquired.
			monitor.worked(100);

			try (PreparedStatement preparedStatement =
					connection.prepareStatement(CLEANUP_RICHTEXTS_STATEMENT);
					ResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					String uuid = resultSet.getString(UUID_TABLE_COLUMN);

					if (richTextUUIDsInModel.contains(uuid)) {
						markRichTextAsDeletionCandidate(outermostPackage, uuid, false);
					} else {
						removeRichText(outermostPackage, uuid);
					}
				}
			}
		}
	}

	/**
	 * this method is called during model load and removes the marked for
	 * deletion flag from all files belonging to the rich texts whose uuid's are
	 * in the richTextUUIDsInModel set
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the package of the model
	 * @param richTextUUIDsInModel
	 *            a set of all uuid's currently in the model
	 * @throws SQLException
	 */
	public static void removeDeletionCandidateFlag(MDFOutermostPackage outermostPackage,
			Set<String>
					richTextUUIDsInModel,
			IProgressMonitor monitor) throws SQLException {
		// Like cleanupRichTextDatabase, but it only clears flags and never deletes.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();
			monitor.worked(100);

			try (PreparedStatement preparedStatement =
					connection.prepareStatement(CLEANUP_RICHTEXTS_STATEMENT);
					ResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					String uuid = resultSet.getString(UUID_TABLE_COLUMN);

					if (richTextUUIDsInModel.contains(uuid)) {
						markRichTextAsDeletionCandidate(outermostPackage, uuid, false);
					}
				}
			}
		}
	}

	/**
	 * removes all files that are marked as deletion candidates
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of this RichText
	 * @param monitor
	 *            IProgressMonitor to report progress
	 * @throws SQLException
	 */
	public static void removeAllDeletionCandidatesFromRichTextDatabase(
			MDFOutermostPackage outermostPackage, IProgressMonitor monitor) throws SQLException {
		// Deletes all flagged rows in one statement and commits.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();
			monitor.worked(100);

			try (PreparedStatement statement =
					connection.prepareStatement(DELETE_ALL_RICHTEXTS_DELETION_CANDIDATE)) {
				statement.execute();
			}

			commit(connection);
		}
	}

	/**
	 * this method is called during model load and removes all rich texts from
	 * the database which are not present in the model anymore
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of the model
	 * @param richTextUUIDsInModel
	 *            set of all rich text uuid's that are in the current version of
	 *            this model
	 * @throws SQLException
	 */
	public static void cleanupAllRichTextsInDatabase(MDFOutermostPackage outermostPackage,
			Set<String> richTextUUIDsInModel) throws SQLException {
		// Ignores the deletion flag: every UUID not in the model is removed. Nothing is committed
		// here.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement preparedStatement =
					connection.prepareStatement(CLEANUP_ALL_RICHTEXTS_STATEMENT);
					ResultSet resultSet = preparedStatement.executeQuery()) {
				while (resultSet.next()) {
					String uuid = resultSet.getString(UUID_TABLE_COLUMN);

					if (!richTextUUIDsInModel.contains(uuid)) {
						removeRichText(outermostPackage, uuid);
					}
				}
			}
		}
	}

	/**
	 * removes every file belonging to the rich text with the given uuid
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of the model current connection to model
	 *            database
	 * @param richTextUUID
	 *            the uuid of the rich text that is going to be deleted
	 * @throws SQLException
	 *             if a db-problem occurrs
	 */
	public static void removeRichText(MDFOutermostPackage outermostPackage, String richTextUUID)
			throws SQLException {
		// Does not commit, so the deletion stays pending on the cached connection.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement deleteStatement =
					connection.prepareStatement(DELETE_RICHTEXT_STATEMENT)) {
				deleteStatement.setString(1, richTextUUID);
				deleteStatement.execute();
			}
		}
	}

	/**
	 * removes singe file from the db
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of the model current connection to model
	 *            database
	 * @param richTextUUID
	 *            the uuid of the rich text this file belongs to
	 * @param fileName
	 *            the name of the file that has to be removed
	 * @throws SQLException
	 */
	public static void removeSingleFileFromDB(MDFOutermostPackage outermostPackage,
			String richTextUUID,
			String fileName) throws SQLException {
		// Does not commit, like removeRichText.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement deleteStatement =
					connection.prepareStatement(DELETE_SINGLE_FILE_STATEMENT)) {
				deleteStatement.setString(1, richTextUUID);
				deleteStatement.setString(2, fileName);

				deleteStatement.execute();
			}
		}
	}

	/**
	 * Receive the file content from RICHTEXT_TABLE through jdbc.
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            External container around current connection state to hsql
	 *            database.
	 * @param richTextUUID
	 *            Key identification for a unique richtext in hsql database.
	 * @param fileName
	 *            Key identification used to filter richtext entries in
	 *            hsql-database.
	 * @return the file content, {@code null} if the file was not found
	 * @throws SQLException
	 */
	public static byte[] getSingleFile(MDFOutermostPackage outermostPackage, String richTextUUID,
			String fileName) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();
			// Cached statement, not closed here. With duplicate rows the first one wins.
			PreparedStatement getSingleFileStatement =
					getPreparedStatement(connection, GET_SINGLE_FILE_STATEMENT);
			getSingleFileStatement.setString(1, richTextUUID);
			getSingleFileStatement.setString(2, fileName);

			// search for the special row (richtextUUID, fileName) in table
			try (ResultSet resultSet = getSingleFileStatement.executeQuery()) {
				// take the first row
				if (resultSet.next()) {
					byte[] fileData = getFileData(resultSet);

					return fileData;
				}
			}
		}

		return null;
	}

	/**
	 * Copies all rich texts from the database located in sourceDBPath to the
	 * database located in targetOutermostPackage
	 * <p>
	 * The ResultSets are closed after all data is copied from the source
	 * database and the connections are released after all data is inserted in
	 * the target database
	 * <p>
	 * The connections to both databases are acquired via
	 * {@link #getConnectionToRichTextDataBase(File)} and
	 * {@link #getConnectionToRichTextDataBase(MDFOutermostPackage)} and
	 * released by the method.
	 * 
	 * @param sourceDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be copied
	 * @param targetOutermostPackage
	 *            the MDFOutermostPackage the richtexts are copied to
	 * @param uuidsOfRichTextToCopy
	 *            UUIDs of rich texts to copy
	 * @throws Exception
	 *             when any database operation or IO operation fails
	 */
	public static void copyRichTexts(File sourceDBPath,
			MDFOutermostPackage targetOutermostPackage, Set<String> uuidsOfRichTextToCopy)
			throws Exception {
		// _lock is held for the whole copy, so no other thread can open or close connections
		// meanwhile. Null or empty input returns before any connection is opened.
		_lock.lock();

		try {
			if (uuidsOfRichTextToCopy == null || uuidsOfRichTextToCopy.isEmpty()) {
				return;
			}

			try (MDFRichtTextManagerAutoCloseable sourceMDFRichtTextManager =
					getConnectionToRichTextDataBase(sourceDBPath);
					MDFRichtTextManagerAutoCloseable targetMDFRichtTextManager =
							getConnectionToRichTextDataBase(targetOutermostPackage)) {
				Connection sourceConnection = sourceMDFRichtTextManager.getConnection();
				Connection targetConnection = targetMDFRichtTextManager.getConnection();

				PreparedStatement sourceStatement =
						sourceConnection.prepareStatement(GET_ALL_RICHTEXT_CONTENT_STATEMENT);
				PreparedStatement targetStatement =
						targetConnection.prepareStatement(SELECT_COUNT_STATEMENT);

				copyRichTexts(uuidsOfRichTextToCopy, sourceStatement, targetConnection,
						targetStatement);
			}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Copies all rich texts from the database with source format to the other
	 * database with target format.
	 * <p>
	 * The connections to both databases are acquired and released by the
	 * method.
	 * 
	 * @param sourceDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be copied
	 * @param targetDbPath
	 *            the location where all local richtext database files are
	 *            located, that are going to receive the copy
	 * @param uuidsOfRichTextToCopy
	 *            UUIDs of rich texts to copy
	 * @throws Exception
	 *             when any database operation fails
	 */
	public static void copyRichTexts(File sourceDBPath, File targetDbPath,
			Set<String> uuidsOfRichTextToCopy) throws Exception {
		_lock.lock();

		try {
			if (uuidsOfRichTextToCopy == null || uuidsOfRichTextToCopy.isEmpty()) {
				return;
			}

			try (MDFRichtTextManagerAutoCloseable mdfRichTextSourceConn =
					getConnectionToRichTextDataBase(sourceDBPath);
					MDFRichtTextManagerAutoCloseable mdfRichTextTargetConn =
							getConnectionToRichTextDataBase(targetDbPath)) {
				Connection sourceConnection = mdfRichTextSourceConn.getConnection();
				Connection targetConnection = mdfRichTextTargetConn.getConnection();

				PreparedStatement sourceStatement =
						sourceConnection.prepareStatement(GET_ALL_RICHTEXT_CONTENT_STATEMENT);
				PreparedStatement targetStatement =
						targetConnection.prepareStatement(SELECT_COUNT_STATEMENT);

				copyRichTexts(uuidsOfRichTextToCopy, sourceStatement, targetConnection,
						targetStatement);
			}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Does the actual copy of the rich texts
	 * <p>
	 * It is assumed that the set of {@code uuidsOfRichTextToCopy} is not empty
	 * and not null. If it is empty, nothing will be written to the
	 * targetConnection
	 * <p>
	 * The ResultSet on source database is closed after all data is copied from
	 * the source database
	 * 
	 * @param uuidsOfRichTextToCopy
	 *            {@code Not empty} and {@code Not null} Set of rich text UUIDs
	 *            that are to be copied from source database
	 * @param sourceStatement
	 *            the prepared statement attached to the {@code Source} database
	 * @param targetConnection
	 *            the connection to the {@code Target} database
	 * @param targetStatement
	 *            the prepared statement attached to the {@code Target} database
	 * @throws Exception
	 */
	private static void copyRichTexts(Set<String> uuidsOfRichTextToCopy,
			PreparedStatement sourceStatement, Connection targetConnection,
			PreparedStatement targetStatement) throws Exception {
		// Each UUID is checked against the target only at its first source row. If the target
		// already has rows for it, break skips all its remaining rows. Otherwise every row is
		// inserted.
		ResultSet sourceResultSet = null;
		Set<String> checkedUUIDs = new HashSet<String>();

		try {
			for (String richTextUUID : uuidsOfRichTextToCopy) {
				// get all files from the source database
				sourceStatement.setString(1, richTextUUID);
				sourceResultSet = sourceStatement.executeQuery();

				while (sourceResultSet.next()) {
					String richTextUUIDToCheck = sourceResultSet.getString(UUID_TABLE_COLUMN);
					// add returns true only for the first row of a UUID.
					if (checkedUUIDs.add(richTextUUIDToCheck)) {
						// check if there is already a not empty set of rich
						// texts with the given UUID, if so, the copy step can
						// be skipped
						targetStatement.setString(1, richTextUUIDToCheck);

						try (ResultSet resultSet = targetStatement.executeQuery()) {
							if (resultSet.next()) {
								int count = resultSet.getInt(1);
								if (count > 0) {
									// skip the copy step of all
									// files belonging to the rich text
									break;
								}
							}
						}
					}

					String name = sourceResultSet.getString(FILE_NAME_TABLE_COLUMN);
					byte[] data = getFileData(sourceResultSet);
					boolean bisHTMLPreview =
							sourceResultSet.getBoolean(IS_HTML_PREVIEW_FILE);

					try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data)) {
						// Inserts without _insertLock and with a fresh statement, and the rows are
						// not flagged for deletion.
						insertNewRichTextNotLocked(richTextUUID, name, inputStream, data.length,
								bisHTMLPreview, false,
								targetConnection);
					}
				}
			}

			// One commit covers all copied rich texts. Any exception rolls back the whole copy and
			// is rethrown.
			commit(targetConnection);
		} catch (Exception e) {
			rollback(targetConnection);

			throw e;
		} finally {
			closeResultSetNullChecked(sourceResultSet);
			// Both statements are closed here, so the public copyRichTexts methods do not close
			// them.
			sourceStatement.close();
			targetStatement.close();
		}
	}

	/**
	 * Merges all elements from the database with source format to the other
	 * database with target format.
	 * <p>
	 * The connections to both databases are acquired and released by the
	 * method, the connection to the source database is closed afterwards.
	 * 
	 * @param sourceDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be copied
	 * @param targetDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be receiving elements from the
	 *            source database
	 * @throws Exception
	 *             when any database operation fails
	 */
	public static void mergeRichTextDatabases(File sourceDBPath,
			File targetDBPath) throws Exception {
		// _insertLock is held throughout. The source connection is closed afterwards without
		// defrag, even on failure, but stays open if still in use.
		_insertLock.lock();
		try {
			try (MDFRichtTextManagerAutoCloseable mdfRichTextSourceConn =
					getConnectionToRichTextDataBase(sourceDBPath);
					MDFRichtTextManagerAutoCloseable mdfRichTextTargetConn =
							getConnectionToRichTextDataBase(targetDBPath)) {
				Connection sourceConnection = mdfRichTextSourceConn.getConnection();
				Connection targetConnection = mdfRichTextTargetConn.getConnection();

				merge(sourceConnection, targetConnection, null);
			}
		} finally {
			try {
				closeConnection(sourceDBPath, false);
			} finally {
				_insertLock.unlock();
			}
		}
	}

	/**
	 * Merges all elements from the database with source format to the other
	 * database with target format.
	 * <p>
	 * The connections to both databases are acquired and released by the
	 * method.
	 * 
	 * @param sourceDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be copied
	 * @param targetOutermostPackage
	 *            the outermost-package the data is placed to
	 * @throws Exception
	 *             when any database operation fails
	 */
	public static void mergeRichTextDatabases(File sourceDBPath,
			MDFOutermostPackage targetOutermostPackage) throws Exception {
		// Without a callback, the first failing file aborts the merge and rolls back everything.
		mergeRichTextDatabases(sourceDBPath, targetOutermostPackage, null);
	}

	/**
	 * Merges all elements from the database with source format to the other
	 * database with target format.
	 * <p>
	 * The connections to both databases are acquired and released by the
	 * method, the connection to the source database is closed afterwards.
	 * 
	 * @param sourceDBPath
	 *            the location where all local richtext database files are
	 *            located, that are going to be copied
	 * @param targetOutermostPackage
	 *            the outermost-package the data is placed to
	 * @param callback
	 *            the callback that is invoked for each element whose merge
	 *            fails
	 * @throws Exception
	 *             when any database operation fails
	 */
	public static void mergeRichTextDatabases(File sourceDBPath,
			MDFOutermostPackage targetOutermostPackage, IRichTextMergeCallback callback)
			throws Exception {
		_insertLock.lock();

		try {
			try (MDFRichtTextManagerAutoCloseable mdfRichTextSourceConn =
					getConnectionToRichTextDataBase(sourceDBPath);
					MDFRichtTextManagerAutoCloseable mdfRichTextTargetConn =
							getConnectionToRichTextDataBase(targetOutermostPackage)) {
				Connection sourceConnection = mdfRichTextSourceConn.getConnection();
				Connection targetConnection = mdfRichTextTargetConn.getConnection();

				merge(sourceConnection, targetConnection, callback);
			}
		} finally {
			try {
				closeConnection(sourceDBPath, false);
			} finally {
				_insertLock.unlock();
			}
		}
	}

	/**
	 * Merges all elements from the source database into the target database.
	 * <p>
	 * Merging means copying all elements from source to target, that do not
	 * already exist in the target database
	 * <p>
	 * The ResultSet is closed after all elements are copied from the source
	 * database
	 * 
	 * @param sourceConnection
	 *            connection to the source database whose elements are going to
	 *            be copied
	 * @param targetConnection
	 *            connection to the target database where elements are going to
	 *            be merged into
	 * @param callback
	 *            the callback that is invoked for each element whose merge
	 *            fails
	 * @throws Exception
	 *             when any database operation fails
	 */
	private static void merge(Connection sourceConnection, Connection targetConnection,
			IRichTextMergeCallback callback) throws Exception {
		// The merge decision is made once per UUID and cached, because rows of one rich text can
		// be spread across the source result. A UUID is merged only if the target has no rows for
		// it at all. Existing partial content in the target is not supplemented.
		try (PreparedStatement sourceStatement =
				sourceConnection.prepareStatement(SELECT_ALL_STATEMENT);
				PreparedStatement targetStatement =
						targetConnection.prepareStatement(SELECT_COUNT_STATEMENT)) {
			ResultSet sourceResultSet = null;
			boolean doRollback = false;
			Map<String, Boolean> uuid2MergeInfo = new HashMap<>();

			try {
				sourceResultSet = sourceStatement.executeQuery();

				while (sourceResultSet.next()) {
					String richTextUUID = sourceResultSet.getString(UUID_TABLE_COLUMN);
					Boolean merge = uuid2MergeInfo.get(richTextUUID);

					if (merge == null) {
						merge = Boolean.TRUE;

						// check whether the rich text is already in the target
						// data base
						targetStatement.setString(1, richTextUUID);

						try (ResultSet resultSet = targetStatement.executeQuery()) {
							if (resultSet.next()) {
								int count = resultSet.getInt(1);
								if (count > 0) {
									// merge false
									merge = Boolean.FALSE;
								}

								// Only reached when the count query returns a row, which COUNT
								// always does.
								uuid2MergeInfo.put(richTextUUID, merge);
							}
						}
					}

					if (merge.booleanValue()) {
						// copy elements here
						if (callback == null) {
							// An exception here leaves the loop, rolls back the target and is
							// rethrown.
							mergeRichText(richTextUUID, sourceResultSet, targetConnection);
						} else {
							// With a callback, each failing file is reported and the loop
							// continues. A UUID with several failing files is reported more than
							// once, and if any file failed, nothing from this merge is committed.
							boolean isFailer = mergeRichTextWithErrorHandling(richTextUUID,
									sourceResultSet, targetConnection, callback);
							if (isFailer && !doRollback) {
								doRollback = true;
							}
						}
					}
				}

				if (!doRollback) {
					commit(targetConnection);
				}
			} catch (Exception e) {
				rollback(targetConnection);
				doRollback = false; // avoid subsequent double rollback
				throw e;
			} finally {
				// Runs only when a callback reported a failure. Nothing from this merge is then
				// kept.
				if (doRollback) {
					rollback(targetConnection);
				}

				closeResultSetNullChecked(sourceResultSet);
			}
		}
	}

	/**
	 * Merges an element from source to target.
	 * 
	 * @param richTextUUID
	 *            the UUID of the rich text whose element is currently copied
	 * @param sourceResultSet
	 *            result of the select from source table
	 * @param targetConnection
	 *            connection to the {@code Target} database
	 * @throws SQLException
	 * @throws IOException
	 */
	private static void mergeRichText(String richTextUUID, ResultSet sourceResultSet,
			Connection targetConnection) throws SQLException, IOException {
		String name = sourceResultSet.getString(FILE_NAME_TABLE_COLUMN);
		byte[] data = getFileData(sourceResultSet);
		boolean isHTMLPreview = sourceResultSet.getBoolean(IS_HTML_PREVIEW_FILE);

		try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data)) {
			// Merged rows are written with the deletion-candidate flag set to true. A later
			// cleanupRichTextDatabase keeps only those whose UUID is in the model and deletes the
			// rest.
			insertNewRichTextNotLocked(richTextUUID, name, inputStream, data.length, isHTMLPreview,
					true, targetConnection);
		}
	}

	/**
	 * @see MDFRichTextLocalDataBaseManager#mergeRichText(String,
	 *      ResultSet, Connection)
	 * @param richTextUUID
	 * @param sourceResultSet
	 * @param targetConnection
	 * @param callback
	 * @return {@code TRUE} if the merge failed, {@code FALSE} otherwise
	 */
	private static boolean mergeRichTextWithErrorHandling(String richTextUUID, ResultSet sourceResultSet,
			Connection targetConnection, IRichTextMergeCallback callback) {
		boolean doRollback = false;

		try {
			mergeRichText(richTextUUID, sourceResultSet, targetConnection);
		} catch (Exception e) {
			// Reports the failing UUID before signalling a rollback to merge.
			callback.handle(richTextUUID);
			doRollback = true;
		}

		return doRollback;
	}

	/**
	 * Closes a ResultSet if it is not null
	 * 
	 * @param resultSet
	 *            the ResultSet that is probably null
	 * @throws SQLException
	 */
	private static void closeResultSetNullChecked(ResultSet resultSet) throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
	}

	/**
	 * Closes a Statement if it is not null
	 * 
	 * @param statement
	 *            the Statement that is probably null
	 * @throws SQLException
	 */
	private static void closeStatementNullChecked(Statement statement) throws SQLException {
		if (statement != null) {
			statement.close();
		}
	}

	/**
	 * closes the connections
	 */
	public static void closeAllOpenConnections() {
		// closeConnection removes cache entries, so the loop runs over the set built here.
		// Connections still in use stay open.
		Collection<File> values = null;

		synchronized (_richTextDBConnectionCache) {
			values = new HashSet<File>(_richTextDBConnectionCache.keySet());
		}
		values.forEach(file -> {
			closeConnection(file);
		});
	}

	/**
	 * checks if there is an rich text db in the passed directory
	 * 
	 * @param directory
	 *            the directory belonging to a file location of
	 *            MDFOutermostPackage
	 * @return {@code TRUE} if the passed file contains a db, FALSE otherwise
	 */
	public static boolean directoryHasRichTextDatabase(File directory) {
		// richtextDB.script is the file HSQLDB writes for the database name used in the connection
		// URL.
		File file = new File(directory, "richtextDB.script");

		return file.exists();
	}

	/**
	 * deletes html preview files related to the rich text
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param outermostPackage
	 *            the outermost package of this RichText
	 * @param richTextUUID
	 *            the uuid of the RichText
	 * @throws SQLException
	 */
	public static void deleteHTMLPreviewFiles(MDFOutermostPackage outermostPackage,
			String richTextUUID)
			throws SQLException {
		// Does not commit.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement preparedStatement =
					connection.prepareStatement(DELETE_HTML_PREVIEW_STATEMENT);) {
				preparedStatement.setString(1, richTextUUID);
				preparedStatement.execute();
			}
		}
	}

	/**
	 * Returns the Version of the data the passed richtext database was created
	 * with
	 * 
	 * @param connection
	 *            the connection to a richtext database.
	 * @return version of data stored in this richtext data base.
	 * @throws SQLException
	 *             if a problem occurs
	 */
	private static String getActualVersion(Connection connection) throws SQLException {
		// Only the first row of VERSION is read. The result is null when the table is empty, and
		// otherwise has the form "1.1.5" for comparison with CURRENT_VERSION.
		try (PreparedStatement versionGetStatement =
				connection.prepareStatement(GET_ACTUAL_VERSION_STATEMENT);
				ResultSet resultSet = versionGetStatement.executeQuery()) {
			String result = null;

			if (resultSet.next()) {
				result = resultSet.getString("MAJOR") + "." + resultSet.getString("MINOR") + "." +
						resultSet.getString("MICRO");
			}

			return result;
		}
	}

	/**
	 * Reads the ResultSet content and returns the containing byte[]
	 * <p>
	 * Reads the content of SHORT_FILE_DATA_TABLE_COLUMN (column 4) or, if that
	 * is null, of FILE_DATA_TABLE_COLUMN (column 3).
	 * 
	 * @param resultSet
	 *            the ResultSet where the FILE_ DATA is taken from
	 * @return the fileData, if both columns have data precedence is given to
	 *         SHORT_FILE_DATA_TABLE_COLUMN
	 */
	private static byte[] getFileData(ResultSet resultSet) throws SQLException {
		// Indexes 3 and 4 follow the column order of SELECT_ALL_STATEMENT. Returns null if both
		// columns are null.
		byte[] fileData = resultSet.getBytes(4);

		if (fileData == null) {
			fileData = resultSet.getBytes(3);
		}

		return fileData;
	}

	/**
	 * The usage count is read and changed only under _lock, by the wrappers and closeConnection.
	 */
	private static class MDFRichtTextConnection {

		private int _usageCount = 0;
		private Connection _connection;

		/**
		 * Constructor with given connection.
		 * 
		 * @param connection
		 *            the connection
		 */
		public MDFRichtTextConnection(Connection connection) {
			_connection = connection;
		}

		/**
		 * @return the connection
		 */
		public Connection getConnection() {
			return _connection;
		}

		/**
		 * increases the usage count
		 */
		public void use() {
			_usageCount++;
		}

		/**
		 * decreases the usage count
		 */
		public void release() {
			_usageCount--;
		}

		/**
		 * checks if the connection is used currently
		 * 
		 * @return {@code TRUE} if the connection is used, {@code FALSE}
		 *         otherwise
		 */
		public boolean isInUse() {
			if (_usageCount > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Counts all richtexts from local db
	 * <p>
	 * Acquires and releases a connection.
	 * <p>
	 * Query used:
	 * 
	 * @see #COUNT_ALL_RICHT_TEXTS
	 *      <p>
	 * @param outermost
	 *            The packages richtexts to be counted.
	 * @return -1 if the query returned no row, otherwise amount of richtext.
	 * @throws SQLException
	 */
	public static long countRichTexts(MDFOutermostPackage outermost) throws SQLException {
		// Counts distinct UUIDs. The result is -1 only if the query returns no row.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermost)) {
			Connection connection = mdfRichtTextManager.getConnection();

			try (PreparedStatement getAllRichTextsStatement =
					connection.prepareStatement(COUNT_ALL_RICHT_TEXTS)) {
				long count = -1;

				try (ResultSet resultSet = getAllRichTextsStatement.executeQuery()) {
					if (resultSet.next()) {
						count = resultSet.getLong(1);
					}
				}

				return count;
			}
		}
	}

	/**
	 * Gathers all unique richtexts from local db
	 * <p>
	 * Query used:
	 * 
	 * @see #GET_ALL_RICHT_TEXTS
	 *      <p>
	 * @param connection
	 *            The connection.
	 * @return Set of richtext uuids from local db
	 * @throws SQLException
	 */
	public static Set<String> getAllRichTexts(Connection connection) throws SQLException {
		// Uses the caller's connection and takes no lock.
		Set<String> richTextUUIDs = new HashSet<String>();

		try (PreparedStatement getAllRichTextsStatement =
				connection.prepareStatement(GET_ALL_RICHT_TEXTS);
				ResultSet resultSet = getAllRichTextsStatement.executeQuery()) {
			while (resultSet.next()) {
				richTextUUIDs.add(resultSet.getString(1));
			}
		}

		return richTextUUIDs;
	}

	/**
	 * Gathers all unique richtexts from local db
	 * <p>
	 * Acquires and releases a connection.
	 * <p>
	 * Query used:
	 * 
	 * @see #getAllRichTexts(Connection)
	 *      <p>
	 * @param outermost
	 *            The outermostpacakge from whom local db richtexts accessed.
	 * @return Set of richtext uuids from local db
	 * @throws SQLException
	 */
	public static Set<String> getAllRichTexts(MDFOutermostPackage outermost) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermost)) {
			Connection connection = mdfRichtTextManager.getConnection();

			return getAllRichTexts(connection);
		}
	}

	/**
	 * Get the nr of current open connections
	 * 
	 * @return the nr of opened connections
	 */
	public static int getOpenConnectionCount() {
		// Counts cache entries. An entry stays until closeConnection removes it.
		return _richTextDBConnectionCache.size();
	}

	/**
	 * Commits changes to hypersql database.
	 * 
	 * @param outermostPackage
	 *            Container holding external connection reference. Also holds
	 *            connection state itself.
	 */
	public static void commit(MDFOutermostPackage outermostPackage) throws SQLException {
		// Opens the database if no connection for it is cached.
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();

			commit(connection);
		}
	}

	/**
	 * Commits changes to hypersql using passed {@code connection}.
	 * 
	 * @param connection
	 */
	private static void commit(Connection connection) throws SQLException {
		// Tolerates null so error paths can call it without checking.
		if (null != connection) {
			connection.commit();
		}
	}

	/**
	 * Rollback changes on hypersql database
	 * 
	 * @param outermostPackage
	 *            Container holding external connection reference. Also holds
	 *            connection state itself.
	 */
	public static void rollback(MDFOutermostPackage outermostPackage) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(outermostPackage)) {
			Connection connection = mdfRichtTextManager.getConnection();
			rollback(connection);
		}
	}

	/**
	 * Rollback changes on hypersql database
	 * 
	 * @param connection
	 *            Currently open connection to hypersql database.
	 */
	private static void rollback(Connection connection) throws SQLException {
		if (null != connection) {
			connection.rollback();
		}
	}

	/**
	 * Gets the size of the db-part file of dbFolder ending with "data".
	 * 
	 * @param dbFolder
	 * @return size of RichTextDB, 0 if there is not exactly one such file
	 */
	public static long getDbFileSize(File dbFolder) {
		// Only files ending in "data" count. The result is 0 when the folder is missing or when
		// there is not exactly one such file.
		long dbSize = 0L;

		String[] list = dbFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("data");
			}
		});
		if (list != null && list.length == 1) {
			File file = new File(dbFolder, list[0]);

			dbSize = file.length();
		}

		return dbSize;
	}

	/**
	 * Call checkpoint of the richtext database.
	 * 
	 * @param mdfOutermostPackage
	 *            The richtext database file storer.
	 */
	public static void checkPoint(MDFOutermostPackage mdfOutermostPackage) throws SQLException {
		// Skips these outermosts without opening a connection. The cast throws ClassCastException
		// for other implementations.
		if (((IInternalMDFOutermostPackage)mdfOutermostPackage).isRichtextDBCheckpointDisabled() ||
				((IInternalMDFOutermostPackage)mdfOutermostPackage).isTemporaryOutermost()) {
			return;
		}

		MDFRichtTextManagerAutoCloseable mdfRichtTextManager = null;
		Connection connection = null;

		// provide workspace directory.
		try {
			mdfRichtTextManager =
					MDFRichTextLocalDataBaseManager.getConnectionToRichTextDataBase(mdfOutermostPackage);
			connection = mdfRichtTextManager.getConnection();

			if (null != connection) {
				try(Statement statement = connection.createStatement()) {
					statement.execute("CHECKPOINT");
				}
			}
		} finally {
			// Releases the usage count even if the checkpoint fails.
			if (mdfRichtTextManager != null) {
				mdfRichtTextManager.close();
			}
		}
	}

	/**
	 * Useful to replace code that starts with '{@code MDFOutermostPackage
	 * outermost = ...}' (for automatic AutoCloseable)
	 * 
	 * e.g. do: {@code try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager
	 * = getConnectionToRichTextDataBase(outermost)) { ... }}
	 * 
	 * @param outermostPackage
	 *            The richtextdatabase of this outermost is to be used.
	 * @return instance hiding the connection and the lock functionality.
	 */
	public static MDFRichtTextManagerAutoCloseable getConnectionToRichTextDataBase(
			MDFOutermostPackage outermostPackage) throws SQLException {
		File dbFolder = outermostPackage.getRichTextWorkspaceDirectory();

		return getConnectionToRichTextDataBase(dbFolder);
	}

	/**
	 * Useful to replace code that uses '{@code String richTextDirectoryName =
	 *  ...}' (for automatic AutoCloseable)
	 * 
	 * e.g. do: {@code try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager
	 * = getConnectionToRichTextDataBase(preSaveFile)) { ... }}
	 * 
	 * @param richTextDBDirectory
	 *            The directory of the richtext database to be used.
	 * @return instance hiding the connection and the lock functionality.
	 */
	public static MDFRichtTextManagerAutoCloseable getConnectionToRichTextDataBase(
			String richTextDBDirectory) throws SQLException {
		// Different spellings of the same path give separate cache entries.
		File dbFolder = new File(richTextDBDirectory);

		return getConnectionToRichTextDataBase(dbFolder);
	}

	/**
	 * Checks if richtext is contained in the SQL-database, directory given for
	 * this check.
	 * <p>
	 * Acquires and releases a connection.
	 * 
	 * @param richtextDirectory
	 *            Folder containing files of workspace.
	 * @param richTextUUID
	 *            The key identification of the richtext.
	 * @return TRUE if the richtext is already contained in the database. FALSE
	 *         if insert is necessary.
	 * @throws SQLException
	 */
	public static boolean isRichTextContainedInDB(File richtextDirectory,
			String richTextUUID) throws SQLException {
		try (MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				getConnectionToRichTextDataBase(richtextDirectory)) {
			Connection connection = mdfRichtTextManager.getConnection();
			// Cached statement, not closed here.
			PreparedStatement statement =
					getPreparedStatement(connection, SELECT_COUNT_STATEMENT);
			statement.setString(1, richTextUUID);

			try (ResultSet resultSet = statement.executeQuery()) {
				if (resultSet.next()) {
					int count = resultSet.getInt(1);
					if (count > 0) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Gives access to a pooled richtext database connection; {@code close()}
	 * releases the connection.
	 */
	public interface MDFRichtTextManagerAutoCloseable extends AutoCloseable {
		/**
		 * The connection is valid until close() releases it.
		 */
		public Connection getConnection();

		@Override
		public void close();
	}

	/**
	 * Generates and returns an instance of
	 * MDFRichtTextManagerAutoCloseable that opens or reuses the connection to
	 * the database and marks it as used until {@code close()} is called.
	 * <p>
	 * The actual connection to database is hidden underneath this abstraction.
	 * <p>
	 * Useful to replace code that starts with '{@code File dbFolder = ...}'.
	 * 
	 * @param dbFolder
	 *            Database to be associated hidden connection.
	 * @return MDFRichtTextManagerAutoCloseable AutoCloseable that releases the
	 *         connection when not needing it anymore.
	 * @throws SQLException
	 *             Thrown if connection function fails.
	 */
	public static MDFRichtTextManagerAutoCloseable getConnectionToRichTextDataBase(File dbFolder)
			throws SQLException {
		// Each call creates a new wrapper and raises the usage count once. Every wrapper must be
		// closed exactly once, or closeConnection keeps returning false for this folder.
		MDFRichtTextManagerAutoCloseable mdfRichtTextManager =
				new MDFRichtTextManagerAutoCloseable() {

					private MDFRichtTextConnection _mdfRichtTextConnection;

					{
						try {
							_lock.lock();

							_mdfRichtTextConnection = _richTextDBConnectionCache.get(dbFolder);
							// A cached connection that is already closed is replaced by a newly
							// opened one, and the old usage count is dropped with it.
							if (_mdfRichtTextConnection == null ||
									_mdfRichtTextConnection.getConnection().isClosed()) {
								// If opening fails, the SQLException leaves the initializer before
								// anything is cached or counted. The wrapper is then never
								// returned.
								_mdfRichtTextConnection =
										new MDFRichtTextConnection(
												getRichTextDataBaseSQLConnection(dbFolder));
								_richTextDBConnectionCache.put(dbFolder, _mdfRichtTextConnection);
							}
							_mdfRichtTextConnection.use();
						} finally {
							_lock.unlock();
						}
					}

					@Override
					public void close() {
						try {
							_lock.lock();
							if (_mdfRichtTextConnection != null) {
								_mdfRichtTextConnection.release();
							}
						} finally {
							_lock.unlock();
						}
					}

					@Override
					public Connection getConnection() {
						// Runs without _lock, so the connection may already be closed.
						return _mdfRichtTextConnection.getConnection();
					}
				};
		return mdfRichtTextManager;
	}
}
