/*
 * Resolves a file: or content: Uri to a filesystem path and computes hex file digests.
 * getFilePathFromUri tries the file scheme first, then document Uris by provider authority, then
 * plain content Uris; every content lookup funnels into getDataColumn, which reads the first row's
 * DATA column. getHash streams a file through a MessageDigest.
 */
package com.alritro.machao.common.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /** The local path behind a file: or content: Uri (MediaStore and, from API 19, documents). */
    public static String getFilePathFromUri(Context context, Uri uri) {
        // A file Uri already carries the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris also use the content scheme, so they are checked before the generic
        // content branch; each authority needs its own translation of the document id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids have the form type:rest, for example "primary:DCIM/a.jpg", so split[1]
            // is "DCIM/a.jpg".
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // The part before the colon is not checked. "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg".
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // An id such as "raw:/storage/x.pdf" already holds the path; dropping the
                // 4-character prefix gives "/storage/x.pdf".
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                // Any other downloads id must be numeric; otherwise Long.parseLong throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // For an id like "image:42", row 42 of the external Images table is looked up by
                // _ID.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            // A document from any other provider gives null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A non-document content Uri is queried directly for its DATA column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        // Only the DATA column is requested; selection and args narrow the rows when given.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        // The resolver can return no cursor at all; that case gives null.
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null. The cursor is closed in every case, including when
            // getString throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Lowercase hex digest of the file, e.g. getHash(path, "MD5"). */
    public static String getHash(String filePath, String algorithm) throws Exception {
        // An unknown algorithm name throws here, before the file is opened.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The file is read in 8192-byte chunks, so large files never load whole into memory;
            // each read updates the digest with only the n bytes it returned.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes two lowercase hex digits, so MD5 gives 32 characters and SHA-1
            // gives 40.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
