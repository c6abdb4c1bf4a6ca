package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's media provider (MediaStore's authority "media"), which belongs to the
 * host and which Robolectric lacks. It serves a row for each image and video file under external
 * storage, its columns computed from the file itself, and honours a selection on media_type and
 * a sort order on one column.
 */
public class MediaStoreStub extends ContentProvider {

	private static final String[] IMAGES = { "bmp", "jpg", "jpeg", "png", "gif", "mpo" };
	private static final String[] VIDEOS = { "mp4", "3gp", "wmv", "avi", "mkv", "flv", "mov", "mpg", "mpeg", "m4v", "ts" };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<File> files = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), files);
		int wantedType = -1;
		if (selection != null) {
			Matcher m = Pattern.compile("media_type\\s*=\\s*(\\d+)").matcher(selection);
			if (m.find()) {
				wantedType = Integer.parseInt(m.group(1));
			}
		}
		List<File> matched = new ArrayList<File>();
		for (File file : files) {
			int type = mediaType(file);
			if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE && (wantedType < 0 || type == wantedType)) {
				matched.add(file);
			}
		}
		sort(matched, sortOrder);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (File file : matched) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// _ID here is the row's position in this one result, not the lasting id that
				// Android's provider keeps for a file.
				row[i] = column(projection[i], file, mediaType(file), rows.size() + 1);
			}
			rows.add(row);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	private static void collect(File dir, List<File> files) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, files);
			} else {
				files.add(child);
			}
		}
	}

	private static String extension(File file) {
		String name = file.getName();
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
	}

	private static int mediaType(File file) {
		String ext = extension(file);
		for (String image : IMAGES) {
			if (image.equals(ext)) {
				return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
			}
		}
		for (String video : VIDEOS) {
			if (video.equals(ext)) {
				return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
			}
		}
		return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
	}

	private static Object column(String name, File file, int type, int id) {
		if (name.equals(MediaStore.MediaColumns._ID)) {
			return id;
		} else if (name.equals(MediaStore.MediaColumns.DATA)) {
			return file.getAbsolutePath();
		} else if (name.equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
			return file.getName();
		} else if (name.equals(MediaStore.MediaColumns.TITLE)) {
			String fileName = file.getName();
			return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
		} else if (name.equals(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
			return type;
		} else if (name.equals(MediaStore.MediaColumns.MIME_TYPE)) {
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
		} else if (name.equals(MediaStore.MediaColumns.DATE_ADDED) || name.equals(MediaStore.MediaColumns.DATE_MODIFIED)) {
			return file.lastModified() / 1000;
		} else if (name.equals(MediaStore.MediaColumns.SIZE)) {
			return file.length();
		} else if (name.equals(MediaStore.MediaColumns.WIDTH) || name.equals(MediaStore.MediaColumns.HEIGHT)) {
			if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int size = name.equals(MediaStore.MediaColumns.WIDTH) ? options.outWidth : options.outHeight;
			// Width and height are returned as strings here, while Android's provider stores them
			// as integers.
			return size > 0 ? String.valueOf(size) : null;
		} else if (name.equals(MediaStore.Video.VideoColumns.DURATION)) {
			return type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? durationMs(file) : null;
		}
		return null;
	}

	/**
	 * A video's duration in ms from its MP4/QuickTime header (moov/mvhd), 0 where there is none.
	 */
	static long durationMs(File file) {
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				return findDuration(in, 0, in.length());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static long findDuration(RandomAccessFile in, long start, long end) throws IOException {
		long pos = start;
		while (pos + 8 <= end) {
			in.seek(pos);
			long size = in.readInt() & 0xFFFFFFFFL;
			byte[] kind = new byte[4];
			in.readFully(kind);
			String box = new String(kind, "US-ASCII");
			if (size < 8) {
				return 0;
			}
			if (box.equals("moov")) {
				return findDuration(in, pos + 8, pos + size);
			}
			if (box.equals("mvhd")) {
				int version = in.readInt() >>> 24;
				in.skipBytes(version == 1 ? 16 : 8);
				long timescale = in.readInt() & 0xFFFFFFFFL;
				long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
				return timescale == 0 ? 0 : duration * 1000 / timescale;
			}
			pos += size;
		}
		return 0;
	}

	/** Sorts on one column, such as "date_modified DESC". */
	private static void sort(List<File> files, String sortOrder) {
		if (sortOrder == null || sortOrder.trim().isEmpty()) {
			return;
		}
		final String[] words = sortOrder.trim().split("\\s+");
		final boolean descending = words.length > 1 && words[1].equalsIgnoreCase("DESC");
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				Comparable<Object> x = key(a);
				Comparable<Object> y = key(b);
				int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
				return descending ? -order : order;
			}

			@SuppressWarnings("unchecked")
			private Comparable<Object> key(File file) {
				return (Comparable<Object>) column(words[0], file, mediaType(file), 0);
			}
		});
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
