/*
 * Stores cloud file entries and the user record through the ORMan mapper. Files are keyed by id
 * and linked by parent_id. Inserting an existing id becomes an update, reading by id also loads
 * the parent, and deleting a folder removes its whole subtree first. A user row is linked to
 * separate UserData and UserQuota rows; these are inserted together and updated in place.
 */
package tr.com.galvevo.manager;

import java.util.Iterator;
import java.util.List;

import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;
import org.orman.sql.Query;

import tr.com.galvevo.model.NimbusFile;
import tr.com.galvevo.model.User;
import tr.com.galvevo.model.UserData;
import tr.com.galvevo.model.UserQuota;

public class DatabaseManager {
	/**
	 * The class holds no fields, so all state lives in the database.
	 */
	public static final DatabaseManager INSTANCE = new DatabaseManager();

	private DatabaseManager() {

	}

	public void insertNimbusFile(NimbusFile nimbusFile) {
		// before inserting the file, we check if there is already a file with
		// the given id. If there is, then update this file. Insert new one
		// otherwise
		NimbusFile myDbFile = getNimbusFileById(nimbusFile.getId());
		if (myDbFile != null) {
			// Routing to an update keeps one row per id, so inserting the same id again overwrites
			// rather than duplicates it. The existence check costs two queries because it also
			// loads the parent.
			updateNimbusFile(nimbusFile);
		} else {
			nimbusFile.insert();
		}
	}

	// updates the stored file with the same id; does nothing if there is none
	public void updateNimbusFile(NimbusFile nimbusFile) {
		NimbusFile myDbFile = getNimbusFileById(nimbusFile.getId());
		if (myDbFile != null) {
			myDbFile.setCreationDate(nimbusFile.getCreationDate());
			myDbFile.setFileName(nimbusFile.getFileName());
			myDbFile.setFileSize(nimbusFile.getFileSize());
			myDbFile.setFileType(nimbusFile.getFileType());
			// A null incoming last-visit date keeps the stored one, whereas every other field here
			// is overwritten, even with null.
			if (nimbusFile.getLastVisitDate() != null) {
				myDbFile.setLastVisitDate(nimbusFile.getLastVisitDate());
			}
			myDbFile.setFolder(nimbusFile.isFolder());
			myDbFile.setHash(nimbusFile.getHash());
			myDbFile.setLastUpdateDate(nimbusFile.getLastUpdateDate());
			// Only the parent id is copied; the parent object and the id itself are left alone.
			myDbFile.setParent_id(nimbusFile.getParent_id());
			myDbFile.update();
		}
	}

	public NimbusFile getNimbusFileById(long id) {
		// fetchSingle gives null when no row has this id, and then no parent query is made.
		NimbusFile myFile = Model.fetchSingle(ModelQuery.select().from(NimbusFile.class)
				.where(C.eq("id", id)).getQuery(), NimbusFile.class);
		if (myFile != null) {
			// A second query loads the parent by parent_id. If no stored row has that id, parent
			// is set to null.
			NimbusFile parent = Model.fetchSingle(ModelQuery.select()
					.from(NimbusFile.class)
					.where(C.eq("id", myFile.getParent_id())).getQuery(),
					NimbusFile.class);
			myFile.setParent(parent);
		}
		return myFile;
	}

	/**
	 * Each file goes through insertNimbusFile one at a time, so if the same id appears twice, the
	 * later entry's values win.
	 */
	public void insertFiles(List<NimbusFile> fileList) {
		Iterator<NimbusFile> itr = fileList.iterator();
		while (itr.hasNext()) {
			NimbusFile currentFile = itr.next();
			insertNimbusFile(currentFile);
		}

	}

	public void deleteNimbusFile(NimbusFile file) {
		// Deletion is depth-first. For folder A holding folder B holding file c, the order is c,
		// then B, then A, and each row is deleted after its children.
		if (file.isFolder()) {
			// if the given file is folder, then also delete it's children
			List<NimbusFile> childFiles = getChildren(file);
			Iterator<NimbusFile> itr = childFiles.iterator();
			while (itr.hasNext()) {
				NimbusFile currentFile = itr.next();
				deleteNimbusFile(currentFile);
			}
		}
		Model.execute(ModelQuery.delete().from(NimbusFile.class)
				.where(C.eq("id", file.getId())).getQuery());
	}

	public void deleteAllNimbusFile() {
		// This raw SQL removes every file row, whatever its parent.
		Query q = new Query("DELETE FROM nimbus_file");
		Model.execute(q);
	}

	public List<NimbusFile> getChildren(NimbusFile parentFile) {
		// get all children, list folders in the beginning
		List<NimbusFile> children = Model.fetchQuery(ModelQuery.select()
				.from(NimbusFile.class)
				.where(C.eq("parent_id", (int) parentFile.getId()))
				.orderBy("-NimbusFile.folder", "+NimbusFile.fileName")
				.getQuery(), NimbusFile.class);
		// Each child gets the given object as its parent without another query. Rows come back
		// with folders first, then in ascending name order.
		for (NimbusFile child : children) {
			child.setParent(parentFile);
		}
		return children;
	}

	public boolean exists(NimbusFile file) {
		return (getNimbusFileById(file.getId()) != null);
	}

	/**
	 * Matches name and parent together, so the same name in different folders gives different
	 * rows. Unlike a lookup by id, the parent object is not loaded.
	 */
	public NimbusFile getNimbusFileByName(String fileName, long parentId) {
		NimbusFile file = Model.fetchSingle(ModelQuery.select()
				.from(NimbusFile.class)
				.where(C.and(C.eq("file_name", fileName), C.eq("parent_id", parentId))).getQuery(), NimbusFile.class);
		return file;
	}

	/**
	 * Only rows whose parent_id matches are deleted, so grandchildren remain, unlike with
	 * deleteNimbusFile.
	 */
	public void deleteChildrenFiles(NimbusFile parentFile) {
		Model.execute(ModelQuery.delete().from(NimbusFile.class)
				.where(C.eq("parent_id", parentFile.getId())).getQuery());
	}

	/**
	 * The data and quota rows are inserted before the user row that holds them.
	 */
	public void insertUser(User user) {
		user.getUserData().insert();
		user.getUserQuota().insert();
		user.insert();
	}

	/**
	 * Does nothing when no user with this username is stored. The stored data row is found by its
	 * email and the quota row by the id the user refers to. Both are updated in place and
	 * reattached before the user row is updated.
	 */
	public void updateUser(User user) {
		User myDbUser = getUserByUsername(user.getUsername());
		if (myDbUser != null) {
			UserData userData = getUserDataByEmail(myDbUser.getUserData()
					.getEmail());
			// The data row is found by the stored email, not the new one. For example, with stored
			// email a and incoming b, the row for a is found and then rewritten to b.
			UserQuota userQuota = getUserQuotaById(myDbUser.getUserQuota().get_id());

			myDbUser.setClient_id(user.getClient_id());
			myDbUser.setUserData(user.getUserData());
			myDbUser.setUsername(user.getUsername());
			myDbUser.setUserQuota(user.getUserQuota());

			userData.setEmail(user.getUserData().getEmail());
			userData.setFirstName(user.getUserData().getFirstName());
			userData.setLastName(user.getUserData().getLastName());
			userData.update();

			userQuota.setBackupQuota(user.getUserQuota().getBackupQuota());
			userQuota.setTotalQuota(user.getUserQuota().getTotalQuota());
			userQuota.setUserQuota(user.getUserQuota().getUserQuota());
			userQuota.setVersionQuota(user.getUserQuota().getVersionQuota());
			userQuota.update();

			// The stored rows replace the incoming objects set above, so the user row is saved
			// with the data and quota rows that were just updated.
			myDbUser.setUserData(userData);
			myDbUser.setUserQuota(userQuota);
			myDbUser.update();
		}

	}

	public User getUserByUsername(String username) {
		User user = Model.fetchSingle(
				ModelQuery.select().from(User.class)
						.where(C.eq("username", username)).getQuery(),
				User.class);
		return user;
	}

	public User getCurrentUser() {
		// Takes the first of all stored users, so this relies on at least one user row existing.
		return Model.fetchAll(User.class).get(0);
	}

	public void deleteUser(String username) {
		// Only user rows are deleted; the UserData and UserQuota rows are left in place.
		Model.execute(ModelQuery.delete().from(User.class)
				.where(C.eq("username", username)).getQuery());
	}

	public void deleteAllUsers() {
		// This raw SQL clears the user table only; the data and quota rows stay.
		Query q = new Query("DELETE FROM user");
		Model.execute(q);
	}

	public UserData getUserDataByEmail(String email) {
		UserData userData = Model.fetchSingle(
				ModelQuery.select().from(UserData.class)
						.where(C.eq("email", email)).getQuery(),
				UserData.class);
		return userData;
	}

	/**
	 * Looks the quota up by the _id column, the same key updateUser uses.
	 */
	public UserQuota getUserQuotaById(long id) {
		UserQuota userQuota = Model.fetchSingle(
				ModelQuery.select().from(UserQuota.class).where(C.eq("_id", id))
						.getQuery(), UserQuota.class);
		return userQuota;
	}

}
