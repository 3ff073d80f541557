/*
 * Tests DatabaseManager against an SQLite file through the orman mapper under Robolectric.
 * startSession starts the mapping session once per process with five entities and clears files and
 * users before each test. The tests cover a user inserted with its quota and data rows, then
 * found, updated in place and deleted. They also check that an update writes the user's own quota
 * row, and that files are listed in order, found by name within a parent, updated by id and
 * deleted with their subtree. The last test checks Serializer on dates serialized on two threads
 * at once.
 */
package tr.com.galvevo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;
import org.orman.sql.util.Serializer;

import tr.com.galvevo.enums.UserStatus;
import tr.com.galvevo.model.Client;
import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.User;
import tr.com.galvevo.model.UserData;
import tr.com.galvevo.model.UserQuota;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	/**
	 * The manager is a singleton, so every test uses the same instance and the same session.
	 */
	private final DatabaseManager db = DatabaseManager.INSTANCE;

	@Before
	public void startSession() {
		// The session is process-wide, as in the activities; the rows of earlier tests are removed.
		if (!MappingSession.isSessionStarted()) {
			// The schema is created from the registered entities. Registering and start run only
			// when isSessionStarted is false, so only the first test does them.
			MappingSession.getConfiguration().setCreationPolicy(SchemaCreationPolicy.CREATE);
			MappingSession.registerEntity(NimbusFile.class);
			MappingSession.registerEntity(User.class);
			MappingSession.registerEntity(UserData.class);
			MappingSession.registerEntity(UserQuota.class);
			MappingSession.registerEntity(Client.class);
			MappingSession.registerDatabase(new SQLiteAndroid(RuntimeEnvironment.getApplication(), "dbfile.db", 1));
			MappingSession.start();
		}
		// Rows from earlier tests stay in the shared database, so files and users are deleted
		// before each test.
		db.deleteAllNimbusFile();
		db.deleteAllUsers();
	}

	private static UserData userData(String email, String firstName, String lastName) {
		UserData data = new UserData();
		data.setEmail(email);
		data.setFirstName(firstName);
		data.setLastName(lastName);
		return data;
	}

	private static NimbusFile file(long id, String name, long parentId, boolean folder) {
		// The constructor takes id, name and parent id. The folder flag affects the children's
		// order that the listing test checks.
		NimbusFile file = new NimbusFile(id, name, parentId);
		file.setFolder(folder);
		return file;
	}

	@Test
	public void userIsInsertedFoundWithItsRelationsAndUpdated() {
		User user = new User("ayse", new UserQuota(10, 20, 30, 40), userData("ayse@example.com", "Ayse", "Kaya"), 5);
		user.setUserStatus(UserStatus.ACTIVE);
		db.insertUser(user);
		// insertUser must assign the user an id above 0.
		assertTrue(user.get_id() > 0);

		// The username lookup also loads the related rows: client id, status, user data and quota.
		User stored = db.getUserByUsername("ayse");
		assertEquals(user.get_id(), stored.get_id());
		assertEquals(5, stored.getClient_id());
		assertEquals(UserStatus.ACTIVE, stored.getUserStatus());
		assertEquals("ayse@example.com", stored.getUserData().getEmail());
		assertEquals("Kaya", stored.getUserData().getLastName());
		assertEquals(30, stored.getUserQuota().getTotalQuota());
		// getCurrentUser returns this user, the only one stored.
		assertEquals(40, db.getCurrentUser().getUserQuota().getBackupQuota());
		assertNull(db.getUserByUsername("nobody"));

		// A new User with the same username and no id updates the stored row: the id stays, while
		// the client id, email, last name and quotas take the new values.
		db.updateUser(new User("ayse", new UserQuota(11, 21, 31, 41), userData("new@example.com", "Ayse", "Demir"), 6));
		stored = db.getUserByUsername("ayse");
		assertEquals(user.get_id(), stored.get_id());
		assertEquals(6, stored.getClient_id());
		assertEquals("new@example.com", stored.getUserData().getEmail());
		assertEquals("Demir", stored.getUserData().getLastName());
		assertEquals(31, stored.getUserQuota().getTotalQuota());
		// The quota row is changed in place and read back by its own id.
		assertEquals(11, db.getUserQuotaById(stored.getUserQuota().get_id()).getUserQuota());
		// The old email no longer finds a UserData row, so the data row was changed rather than a
		// second row added.
		assertNull(db.getUserDataByEmail("ayse@example.com"));

		db.deleteUser("ayse");
		assertNull(db.getUserByUsername("ayse"));
	}

	@Test
	public void aUserIsUpdatedInItsOwnQuotaRowWhoseIdIsNotTheUsersId() {
		// With a quota row inserted ahead of the users, a user's quota id differs from its user
		// id. An update keyed by the user id would therefore write another user's quota, and the
		// other user's total of 30 must stay.
		new UserQuota(1, 2, 3, 4).insert(); // a quota row that no user refers to
		db.insertUser(new User("ece", new UserQuota(10, 20, 30, 40), userData("ece@example.com", "Ece", "Can"), 5));
		db.insertUser(new User("mehmet", new UserQuota(10, 20, 30, 40), userData("mehmet@example.com", "Mehmet", "Can"), 6));

		db.updateUser(new User("mehmet", new UserQuota(11, 21, 31, 41), userData("mehmet@example.com", "Mehmet", "Can"), 6));
		assertEquals(31, db.getUserByUsername("mehmet").getUserQuota().getTotalQuota());
		assertEquals(30, db.getUserByUsername("ece").getUserQuota().getTotalQuota());
	}

	@Test
	public void filesAreListedFoundUpdatedAndDeletedWithTheirSubtree() {
		// The millisecond part is non-zero, so the round trip must keep milliseconds.
		Date created = new Date(1500000000123L);
		// The root has id 0 and parent -1. inner sits under a-dir, and deep.jpg under inner.
		NimbusFile root = file(0, "root", -1, true);
		NimbusFile text = file(2, "b.txt", 0, false);
		text.setFileSize(5L);
		text.setFileType(NimbusFile.FileType.TEXT);
		text.setHash("abc");
		text.setCreationDate(created);
		db.insertNimbusFile(root);
		// The files are inserted out of order, so the order getChildren returns must come from its
		// own sorting.
		db.insertFiles(Arrays.asList(file(1, "b-dir", 0, true), text, file(4, "a.txt", 0, false),
				file(3, "a-dir", 0, true), file(5, "inner", 3, true), file(6, "deep.jpg", 5, false)));

		List<NimbusFile> children = db.getChildren(root);
		// Folders come first, then files, each group by name.
		String[] names = { "a-dir", "b-dir", "a.txt", "b.txt" };
		assertEquals(names.length, children.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], children.get(i).getFileName());
		}

		NimbusFile found = db.getNimbusFileByName("b.txt", 0);
		assertEquals(2, found.getId());
		assertEquals(Long.valueOf(5), found.getFileSize());
		assertEquals(NimbusFile.FileType.TEXT, found.getFileType());
		assertEquals(created, found.getCreationDate());
		assertNull(found.getLastVisitDate());
		// A name is looked up only within the given parent, so b.txt is not found under 3.
		assertNull(db.getNimbusFileByName("b.txt", 3));
		// An unset size is read back as null, not 0.
		assertNull(db.getNimbusFileByName("a.txt", 0).getFileSize());

		// A file with a stored id is updated, not added again.
		NimbusFile renamed = file(2, "c.txt", 0, false);
		renamed.setLastVisitDate(created);
		// Id 2 is already stored, so the row is replaced: the root still has 4 children, and the
		// name and last visit date change.
		db.insertNimbusFile(renamed);
		assertEquals(4, db.getChildren(root).size());
		found = db.getNimbusFileById(2);
		assertEquals("c.txt", found.getFileName());
		assertEquals(created, found.getLastVisitDate());
		// getParent resolves the parent id to the root row.
		assertEquals("root", found.getParent().getFileName());

		// Deleting a-dir (id 3) must also remove inner (5) and deep.jpg (6), keep b-dir (1), and
		// leave the root with 3 children.
		db.deleteNimbusFile(db.getNimbusFileById(3));
		assertNull(db.getNimbusFileById(3));
		assertNull(db.getNimbusFileById(5));
		assertNull(db.getNimbusFileById(6));
		assertNotNull(db.getNimbusFileById(1));
		assertEquals(3, db.getChildren(root).size());
	}

	/** Queries are written on the tasks' threads at once; each date keeps its own value. */
	@Test
	public void datesSerializedOnTwoThreadsAtOnceKeepTheirValues() throws Exception {
		// Two threads each serialize their own date 20000 times, and invokeAll waits for both to
		// finish.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<Boolean>> kept = threads.invokeAll(Arrays.asList(serializing(new Date(1500000000000L)),
				serializing(new Date(946684800000L))));
		threads.shutdown();
		for (Future<Boolean> each : kept)
			assertTrue(each.get());
	}

	private static Callable<Boolean> serializing(Date date) {
		// The text serialized first, on the calling thread, is the expected value. Any later
		// result that differs makes the task return false.
		String once = Serializer.serialize(date);
		return () -> {
			for (int i = 0; i < 20000; i++)
				if (!once.equals(Serializer.serialize(date)))
					return false;
			return true;
		};
	}
}
