/*
 * Exercises HelperFiles' file operations in a JUnit temporary directory. It also checks that
 * EntityTable writes column metadata to a .ser file under DIR_CACHE when DMD_CACHE is YES, and
 * reads it back in place of the live table. Finally it checks that reads and writes release their
 * files, using /proc/self/fd, which exists only on Linux.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: HelperFiles' file operations, and EntityTable column definitions served from the DMD_CACHE. */
class DataFilesTest {

	/**
	 * As an instance field, this gives each test method a fresh, empty directory.
	 */
	@TempDir
	Path tmp;

	@Test
	void fileOperations() {
		String a = tmp.resolve("a.txt").toString();
		// Each line is expected to come back trimmed with its newline kept, so "  one  " reads as
		// "one".
		HelperFiles.writeFile(a, "  one  \ntwo\n");
		assertEquals("one\ntwo\n", HelperFiles.getFileContent(a).toString());
		String b = tmp.resolve("b.txt").toString();
		HelperFiles.copyFile(a, b);
		assertEquals("one\ntwo\n", HelperFiles.getFileContent(b).toString());
		File sub = tmp.resolve("sub").toFile();
		sub.mkdir();
		// The target is a directory, and the file keeps its name inside it.
		HelperFiles.moveFile(b, sub.getPath());
		assertFalse(HelperFiles.fileExists(b));
		assertTrue(new File(sub, "b.txt").exists());
		// b has just been moved away, so copying from it must fail.
		assertThrows(RuntimeException.class, () -> HelperFiles.copyFile(b, a));
		HelperFiles.createFile(tmp.resolve("sub/c.txt").toString());
		HelperFiles.deleteFilesInDirectory(sub.getPath() + File.separator);
		assertEquals(0, sub.list().length);
		// Paths are split at the last backslash, and the directory part keeps its trailing
		// backslash.
		assertEquals("c:\\data\\", HelperFiles.getDirFromPathStr("c:\\data\\eula.txt"));
		assertEquals("eula.txt", HelperFiles.getFileFromPathStr("c:\\data\\eula.txt"));
	}

	@Test
	void columnDefinitionsComeFromTheCache() throws Exception {
		Path ini = tmp.resolve("cache.ini");
		// A copy of config.ini with caching switched on is used, so the shared file is left
		// unchanged.
		Files.writeString(ini, Files.readString(Path.of("config.ini")).replace("DMD_CACHE=NO", "DMD_CACHE=YES"));
		Configuration.create(ini.toString());
		DBConnection.newConnection("POSTGRES");
		Helper.executeUpdate("drop table if exists jdata_cache");
		Helper.executeUpdate("create table jdata_cache (id serial primary key, name varchar(10))");
		// Remembers whether the cache directory existed, so that the finally block removes only
		// what this test created.
		File dir = new File(HelperFiles.DIR_CACHE);
		boolean dirExisted = dir.exists();
		File ser = new File(HelperFiles.DIR_CACHE + "jdata_cache.ser");
		// Removing any old .ser forces the first EntityTable to read the live table and write the
		// cache.
		ser.delete();
		try {
			String[] pks = { "id" };
			new EntityTable("jdata_cache", ErrorLoggingServiceDAO.class, pks);
			assertTrue(ser.exists());
			// The column added after caching must stay unknown to the second EntityTable, which
			// proves it was built from the .ser file.
			Helper.executeUpdate("alter table jdata_cache add column extra varchar(10)");
			EntityTable cached = new EntityTable("jdata_cache", ErrorLoggingServiceDAO.class, pks);
			assertEquals("id", cached.getIndentity());
			assertTrue(cached.getColInfo("name").getNullable());
			assertThrows(JDataRuntimeException.class, () -> cached.getColInfo("extra"));
		} finally {
			Helper.executeUpdate("drop table if exists jdata_cache");
			DBConnection.close();
			ser.delete();
			if (!dirExisted)
				dir.delete();
		}
	}

	/** Whether this process holds a descriptor open on the file. */
	private static boolean isOpen(Path p) throws IOException {
		Path real = p.toRealPath();
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (IOException e) {
					return false;
				}
			});
		}
	}

	@Test
	void readsCloseTheirFiles() throws Exception {
		File dir = new File(HelperFiles.DIR_CACHE);
		boolean dirExisted = dir.exists();
		dir.mkdirs();
		Path ser = Path.of(HelperFiles.DIR_CACHE + "jdata_notatable.ser");
		try {
			// A serialized String is not a table, so getSerializedTable returns null and must
			// still release the stream.
			HelperFiles.serializeObject(ser.toString(), "not a table");
			assertNull(HelperFiles.getSerializedTable("jdata_notatable"));
			assertFalse(isOpen(ser));
			Path a = tmp.resolve("a.txt");
			Files.writeString(a, "one\n");
			assertEquals("one\n", HelperFiles.getFileContent(a.toString()).toString());
			assertFalse(isOpen(a));
		} finally {
			Files.deleteIfExists(ser);
			if (!dirExisted)
				dir.delete();
		}
	}

	@Test
	void bareFileNameAndNullContents() throws Exception {
		assertEquals("eula.txt", HelperFiles.getFileFromPathStr("eula.txt"));
		// A name without a directory yields an empty directory part and the whole name as the file
		// part.
		assertEquals("", HelperFiles.getDirFromPathStr("eula.txt"));
		File f = tmp.resolve("empty.txt").toFile();
		// Null contents still create the file, at zero length.
		HelperFiles.writeFile(f, null);
		assertTrue(f.exists());
		assertEquals(0, f.length());
		assertFalse(isOpen(f.toPath()));
	}

	@Test
	void moveKeepsAnExistingFileAndDirectoryNeedsNoSeparator() throws Exception {
		File sub = tmp.resolve("sub").toFile();
		sub.mkdir();
		Files.writeString(sub.toPath().resolve("a.txt"), "kept");
		String a = tmp.resolve("a.txt").toString();
		HelperFiles.writeFile(a, "new");
		// Moving onto an existing file in the target is refused with an ApplicationException, and
		// the file already there keeps its content.
		assertThrows(ie.galrirel.common.ApplicationException.class, () -> HelperFiles.moveFile(a, sub.getPath()));
		assertEquals("kept", Files.readString(sub.toPath().resolve("a.txt")));
		// The directory path here has no trailing separator.
		HelperFiles.deleteFilesInDirectory(sub.getPath());
		assertEquals(0, sub.list().length);
	}
}
