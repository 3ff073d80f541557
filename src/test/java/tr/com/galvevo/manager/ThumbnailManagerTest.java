/*
 * Logs in, asks ThumbnailManager for thumbnails into the store's cache path and compares each
 * saved file with the bytes the server holds for it. download registers a fresh listener and
 * starts every request before waiting. It returns once one event per file has arrived.
 */
package tr.com.galvevo.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tr.com.galvevo.AppTestBase;
import tr.com.galvevo.events.DownloadThumbnailEvent;
import tr.com.galvevo.model.NimbusFile;

/** ThumbnailManager's thumbnail download. */
public class ThumbnailManagerTest extends AppTestBase {

	/**
	 * Events are kept in arrival order, which need not be the order asked, so the second test
	 * checks each event against its own file.
	 */
	public static class Listener {
		final List<DownloadThumbnailEvent> events = new ArrayList<DownloadThumbnailEvent>();

		public void onEvent(DownloadThumbnailEvent event) {
			events.add(event);
		}
	}

	/** Asks for the thumbnails of the files at once and gives the events posted for them. */
	private static List<DownloadThumbnailEvent> download(NimbusFile... files) {
		Listener listener = new Listener();
		EventBus.getDefault().register(listener);
		try {
			for (NimbusFile file : files)
				ThumbnailManager.INSTANCE.downloadThumbnail(file, StoreManager.INSTANCE.getCachePath().getAbsolutePath());
			waitFor(() -> listener.events.size() == files.length);
		} finally {
			EventBus.getDefault().unregister(listener);
		}
		return listener.events;
	}

	private static NimbusFile file(String folder, String name) {
		// A null folder means the root, id 0; a named folder is looked up under the root only, so
		// one level deep.
		long parent = folder == null ? 0 : server.findFile(USERNAME, 0, folder);
		return new NimbusFile(server.findFile(USERNAME, parent, name), name, parent);
	}

	@Test
	public void theServersThumbnailIsSavedInTheThumbnailCacheAndItsEventPosted() throws Exception {
		logIn(false);
		NimbusFile blue = file("Photos", "blue.png");
		File saved = download(blue).get(0).getDownloadedThumbnail();
		// The thumbnail is saved under the cache path with the file's own name.
		assertEquals(new File(StoreManager.INSTANCE.getCachePath(), "blue.png"), saved);
		assertArrayEquals(server.fileBytes(blue.getId()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void requestsBeyondTheThreeRunningOnesWaitAndAllArrive() throws Exception {
		logIn(false);
		// Five files from two folders and the root are asked for at once.
		List<DownloadThumbnailEvent> events = download(file("Photos", "blue.png"), file("Photos", "orange.png"),
				file("Documents", "notes.txt"), file("Documents", "todo.txt"), file(null, "readme.txt"));
		for (DownloadThumbnailEvent event : events)
			assertArrayEquals(server.fileBytes(event.getThumbnailToDownload().getId()),
					Files.readAllBytes(event.getDownloadedThumbnail().toPath()));
	}
}
