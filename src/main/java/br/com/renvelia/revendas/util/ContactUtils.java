/*
 * Looks up a phone number in the device contacts through PhoneLookup, either to report whether a
 * contact matches or to fetch its display name. Both methods run the same query, read only the
 * first row and close the cursor before returning. Reading contacts needs the contacts read
 * permission to be granted, or the query fails.
 */
package br.com.renvelia.revendas.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUtils {


    public static boolean hasContactPhoto(Context context, String phoneNumber) {


        // Looks up the number with PhoneLookup. Returns true for any matching contact, even one
        // without a photo, because the photo stream is opened but never checked or closed.
        // The cursor is closed on both paths.
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID,};
        // Uri.encode escapes the number, so characters such as plus signs or spaces stay within
        // one path segment.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // query may return null, which would throw here.
        Cursor cursor=context.getContentResolver().query(lookupUri, projection, null, null, null);

        // Only the first matching contact is used; any further rows are ignored.
        if (cursor.moveToFirst()) {
            String contactId =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            // The id column is read as text and parsed to a long; a non-numeric id would throw
            // NumberFormatException.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactId));


            ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),contactUri);
            cursor.close();
            return true;
        }

        cursor.close();
        return false;

    }

    /**
     * Returns the first match's display name, or the fixed fallback text when no contact matches.
     */
    public static String getContactName(Context context,String phoneNumber) {


        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,ContactsContract.PhoneLookup._ID,};
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

       Cursor c=context.getContentResolver().query(lookupUri, projection, null, null, null);

        if (c.moveToFirst()) {
            String contactId =
                    c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
            String contactName =c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(contactId));


            ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),contactUri);
            c.close();
            return contactName;
        }

        c.close();
        // Fallback text for no match; callers that test for it must compare against this exact
        // string.
        return "N\u00e3o Encontrado";
    }
}
