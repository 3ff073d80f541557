/*
 * Backs up every phone contact as vCard text into a private app file. backupContacts walks the
 * phone-number rows of the contacts provider and calls getContact for each row. getContact reads
 * that contact's vCard into the shared list. The collected strings are then concatenated and
 * written under the given name. The method returns the File on success, and null when there are no
 * rows or writing fails.
 */
package tr.com.galvevo.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackupUtility {
	
	   /**
	    * The cursor has one row per phone number, so a contact with several numbers is looked up
	    * once per number. MODE_PRIVATE replaces any existing file of the same name.
	    */
	   public static File backupContacts(Activity myActivity, String fileName) {
		    File f=null;
		    ArrayList<String> contacts = new ArrayList<String>();  
	        Cursor cursor = myActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                 null, null, null);
	         if (cursor != null && cursor.getCount() > 0) {
	             cursor.moveToFirst();
	             // getCount() is read on every pass, and moveToNext() must follow each getContact
	             // call so the next row's lookup key is read.
	             for (int i = 0; i < cursor.getCount(); i++) {
	                 getContact(cursor,myActivity,contacts);
	                 cursor.moveToNext();
	             }
	             cursor.close();

	             try {
	        	    String vcardstring = "";
			        FileOutputStream mFileOutputStream = myActivity.openFileOutput(fileName, Activity.MODE_PRIVATE);
	    	        // Adding vCards to the string
			        for (int i=0 ; i<contacts.size() ;i++) {
	    	            vcardstring +=contacts.get(i);
			        }
			        mFileOutputStream.write(vcardstring.getBytes());
			        mFileOutputStream.close();
			        // f stays null if openFileOutput or write throws, so callers must handle a
			        // null return.
			        f=new File(myActivity.getFilesDir(), fileName);
			        
		         } catch (FileNotFoundException e) {
		            e.printStackTrace();
		         } catch (IOException e) {
		            e.printStackTrace();
		         }
			    
			     return f;
	         }

	         if (cursor != null) {
	             cursor.close();
	         }
	         Log.d("TAG", "No Contacts in Your Phone");
			 return f;
	   }
	   
	
	   public static void getContact(Cursor cursor,Activity activity,ArrayList<String> contacts)
	    {
	        // The row's lookup key is appended to the vCard URI to fetch that one contact's vCard.
	        // The buffer is sized from the descriptor's declared length and decoded with the
	        // platform default charset. Any exception is printed and the contact is left out of
	        // the list.
	        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
	        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
	        AssetFileDescriptor fd;
	        try {
	            fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
	            FileInputStream fis = fd.createInputStream();

	            byte[] buf = new byte[(int) fd.getDeclaredLength()];
	            fis.read(buf);
	            String vcardstring = new String(buf);
	            contacts.add(vcardstring);
	            fis.close();
	            } catch (Exception e1) {
	                e1.printStackTrace();
	         }

	    }
}
