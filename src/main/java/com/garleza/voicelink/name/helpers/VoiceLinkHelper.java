/*
 * Keeps named links between a contact's phone number and lists of recognized strings in a local
 * SQLite database, and matches new string lists against them or against the device contacts. Each
 * link is one "voicelink" row keyed by phoneNumberID, owning "voicelink_recognitions" rows grouped
 * by inputID into RecognitionSet objects. Instance methods run on the database opened by the
 * constructor. The static Context overloads each open a helper, run one instance method and close
 * it. Matching counts accent-stripped string equalities, and the highest-scoring links win.
 */
package com.garleza.voicelink.name.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;
import com.garleza.voicelink.database.VoiceLinkDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class VoiceLinkHelper {

	/**
	 * Opened once in the constructor and set to null by close, so all instance queries and writes
	 * must happen before close.
	 */
	private SQLiteDatabase database;
	private Context mContext;

	/**
	 * The read-only static wrappers pass false; the insert and delete wrappers pass true because
	 * they write rows.
	 */
	public VoiceLinkHelper(Context context, boolean writable) {
		VoiceLinkDatabase voicelinkDatabaseHelper = new VoiceLinkDatabase(context);
		database = writable ? voicelinkDatabaseHelper.getWritableDatabase() : voicelinkDatabaseHelper.getReadableDatabase();
		mContext = context;
	}

	public void close() {
		if(database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * The keys reuse ContactsContract column names, so a receiver reads the extras with the same
	 * constants used for the contact provider.
	 */
	public static Bundle buildVoiceLinkBundle(long contactID, String contactName, long phoneNumberID, String phoneNumber) {
		Bundle extras = new Bundle();
		extras.putLong(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactID);
		extras.putString(ContactsContract.Contacts.DISPLAY_NAME, contactName);
		extras.putLong(ContactsContract.CommonDataKinds.Phone._ID, phoneNumberID);
		extras.putString(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);

		return extras;
	}

	public static Bundle buildVoiceLinkBundle(VoiceLinkData voiceLinkData) {
		return buildVoiceLinkBundle(voiceLinkData.contactID, voiceLinkData.contactName, voiceLinkData.phoneNumberID, voiceLinkData.phoneNumber);
	}

	/**
	 * Negative IDs and null strings mean unset, so those columns are left out of the row rather
	 * than written as -1 or null.
	 */
	protected static ContentValues buildContentValues(VoiceLinkData voiceLinkData) {
		ContentValues values = new ContentValues();

		if (voiceLinkData.phoneNumberID >= 0) {
			values.put("phoneNumberID", voiceLinkData.phoneNumberID);
		}
		if (voiceLinkData.phoneNumber != null) {
			values.put("cachedPhoneNumber", voiceLinkData.phoneNumber);
		}
		if (voiceLinkData.contactID >= 0) {
			values.put("contactID", voiceLinkData.contactID);
		}
		if (voiceLinkData.contactName != null) {
			values.put("cachedContactName", voiceLinkData.contactName);
		}

		return values;
	}

	/**
	 * Builds the row for one result at position index, pairing stringResults and priorities by
	 * that index, so both lists must hold at least index + 1 entries.
	 */
	protected static ContentValues buildContentValues(RecognitionSet recognitionSet, int index) {
		ContentValues values = new ContentValues();
		if (recognitionSet.voiceLinkID >= 0) {
			values.put("voicelinkID", recognitionSet.voiceLinkID);
		}
		if (recognitionSet.inputID >= 0) {
			values.put("inputID", recognitionSet.inputID);
		}
		if (recognitionSet.stringResults.get(index) != null) {
			values.put("recognitionStringResult", recognitionSet.stringResults.get(index));
		}
		if (recognitionSet.priorities.get(index) != null) {
			values.put("priority", recognitionSet.priorities.get(index));
		}

		return values;
	}

	/**
	 * The contact ID is concatenated into the selection instead of bound as an argument. A null
	 * cursor yields an empty list, and a contact with three numbers yields three strings in cursor
	 * order.
	 */
	public static ArrayList<String> getPhoneNumberByContactID(Context context, long ID) {
		ArrayList<String> phoneNumberList = new ArrayList<String>();

		Cursor cursorPhones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + ID, null, null);
		if (cursorPhones != null) {
			int n = cursorPhones.getCount();
			for (int i = 0; i < n; i++) {
				cursorPhones.moveToPosition(i);
				phoneNumberList.add(cursorPhones.getString(cursorPhones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
			}
			cursorPhones.close();
		}

		return phoneNumberList;
	}

	/**
	 * Only phoneNumberID is read here, sorted by cached contact name. Each full record, including
	 * its recognitions, is then loaded by getVoiceLinkData, so one call issues several queries per
	 * link.
	 */
	public ArrayList<VoiceLinkData> getVoiceLinkDataList() {
		ArrayList<VoiceLinkData> voiceLinkData = new ArrayList<VoiceLinkData>();
		Cursor cursorPhoneID = database.query("voicelink",
				new String[] {"phoneNumberID"},
				null, null, null, null, "cachedContactName COLLATE LOCALIZED ASC");
		
		if (cursorPhoneID != null && cursorPhoneID.getCount() > 0) {
			int n = cursorPhoneID.getCount();
			for (int i = 0; i < n; i++) {
				cursorPhoneID.moveToPosition(i);
				long phoneID = cursorPhoneID.getLong(0);
				VoiceLinkData data = getVoiceLinkData(phoneID);
				if (data != null) voiceLinkData.add(data);
			}
		}
		if (cursorPhoneID != null) cursorPhoneID.close();

		return voiceLinkData;
	}

	public static ArrayList<VoiceLinkData> getVoiceLinkDataList(Context context) {
		VoiceLinkHelper helper = new VoiceLinkHelper(context, false);
		ArrayList<VoiceLinkData> voiceLinkList = helper.getVoiceLinkDataList();
		helper.close();

		return voiceLinkList;
	}

	/**
	 * Returns null when no row has this phoneNumberID. With several matching rows only the first
	 * is read, and its recognition sets are loaded through its voicelinkID.
	 */
	public VoiceLinkData getVoiceLinkData(long phoneID) {
		VoiceLinkData data = null;
		Cursor cursorVoicelink = database.query("voicelink",
				null,
				"phoneNumberID = ?",
				new String[]{Long.toString(phoneID)}, null, null, null);
		
		if (cursorVoicelink != null && cursorVoicelink.getCount() > 0) {
			cursorVoicelink.moveToFirst();
			long voiceLinkID = cursorVoicelink.getLong(cursorVoicelink.getColumnIndex("voicelinkID"));
			long phoneNumberID = cursorVoicelink.getLong(cursorVoicelink.getColumnIndex("phoneNumberID"));
			String phoneNumber = cursorVoicelink.getString(cursorVoicelink.getColumnIndex("cachedPhoneNumber"));
			long contactID = cursorVoicelink.getLong(cursorVoicelink.getColumnIndex("contactID"));
			String contactName = cursorVoicelink.getString(cursorVoicelink.getColumnIndex("cachedContactName"));
			ArrayList<RecognitionSet> recognitionList = getRecognitionSetList(voiceLinkID);

			data = new VoiceLinkData(voiceLinkID, phoneNumberID, phoneNumber, contactID, contactName, recognitionList);
		}
		if (cursorVoicelink != null) cursorVoicelink.close();

		return data;
	}

	public static VoiceLinkData getVoiceLinkData(Context context, long phoneID) {
		VoiceLinkHelper helper = new VoiceLinkHelper(context, false);
		VoiceLinkData data = helper.getVoiceLinkData(phoneID);
		helper.close();

		return data;
	}

	/**
	 * Compares only phoneNumberID, and a null list counts as not found. Unlike the Context
	 * overload, it needs no database access.
	 */
	public static boolean exists(ArrayList<VoiceLinkData> voiceLinkData, long phoneNumberID) {
		boolean found = false;
		
		if (voiceLinkData != null) {
			for(VoiceLinkData voiceLink: voiceLinkData) {
				if(voiceLink.phoneNumberID == phoneNumberID) {
					found = true;
					break;
				}
			}
		}
		
		return found;
	}

	public static boolean exists(Context context, long phoneNumberID) {
		return (getVoiceLinkData(context, phoneNumberID) != null);
	}

	/**
	 * Rows come back with the highest priority first, so a set saved from a fresh recognition list
	 * reloads with its priority-1 first result at index 0. Returns null when no row matches both
	 * IDs.
	 */
	protected RecognitionSet getRecognitionSet(long voiceLinkID, int inputID) {
		RecognitionSet data = null;
		Cursor cursorRecognition = database.query("voicelink_recognitions",
				null,
				"voicelinkID = ? AND inputID = ?",
				new String[] {Long.toString(voiceLinkID), Integer.toString(inputID)}, null, null, "priority DESC");
		
		if (cursorRecognition != null && cursorRecognition.getCount() > 0) {
			ArrayList<Long> IDs = new ArrayList<Long>();
			ArrayList<String> stringResults = new ArrayList<String>();
			ArrayList<Integer> priorities = new ArrayList<Integer>();
			
			int n = cursorRecognition.getCount();
			for(int i = 0; i < n; i++) {
				cursorRecognition.moveToPosition(i);
				IDs.add(cursorRecognition.getLong(cursorRecognition.getColumnIndex("voicelinkRecognitionID")));
				stringResults.add(cursorRecognition.getString(cursorRecognition.getColumnIndex("recognitionStringResult")));
				priorities.add(cursorRecognition.getInt(cursorRecognition.getColumnIndex("priority")));
			}
			cursorRecognition.close();

			data = new RecognitionSet(voiceLinkID, inputID, IDs, stringResults, priorities);
		}

		return data;
	}

	/**
	 * Each stored result has its own row, so the inputID column repeats. The contains check builds
	 * one set per distinct inputID, e.g. rows 0, 0, 1 give sets for inputs 0 and 1, in ascending
	 * order.
	 */
	protected ArrayList<RecognitionSet> getRecognitionSetList(long voiceLinkID) {
		ArrayList<RecognitionSet> recognitionsList = new ArrayList<RecognitionSet>();
		Cursor cursorRecognitions = database.query("voicelink_recognitions",
				new String[] {"inputID"},
				"voicelinkID = ?",
				new String[] {Long.toString(voiceLinkID)},
				null, null, "inputID ASC");
		
		if (cursorRecognitions != null && cursorRecognitions.getCount() > 0) { 
			ArrayList<Integer> inputIDs = new ArrayList<Integer>();
	
			int n = cursorRecognitions.getCount();
			for (int i = 0; i < n; i++) {
				cursorRecognitions.moveToPosition(i);
				int inputID = cursorRecognitions.getInt(0);
				if(!inputIDs.contains(inputID)) {
					inputIDs.add(inputID);
					RecognitionSet recognitionData = getRecognitionSet(voiceLinkID, inputID);
					if (recognitionData != null) recognitionsList.add(recognitionData);
				}
			}
		}
		if (cursorRecognitions != null) cursorRecognitions.close();

		return recognitionsList;
	}

	/**
	 * A voiceLinkID of -1 means the link row has not been stored yet. The ID returned by insert is
	 * then copied into every set before its rows are written, because each recognition row carries
	 * its parent voicelinkID.
	 */
	protected void insertVoiceLinkData(VoiceLinkData voiceLinkData) {
		if(voiceLinkData.voiceLinkID == -1) {
			voiceLinkData.voiceLinkID = database.insert("voicelink", null,	buildContentValues(voiceLinkData));
		}

		int n = voiceLinkData.getRecognitionsSize();
		for(int i = 0; i < n; i++) {
			voiceLinkData.getRecognitionSet(i).voiceLinkID = voiceLinkData.voiceLinkID;
			insertRecognitionSet(voiceLinkData.getRecognitionSet(i));
		}
	}

	public static void insertVoiceLinkData(Context context, VoiceLinkData voiceLinkData) {
		VoiceLinkHelper helper = new VoiceLinkHelper(context, true);
		helper.insertVoiceLinkData(voiceLinkData);
		helper.close();
	}

	/**
	 * IDs holds one row ID per result already stored, so results 0..IDs.size()-1 are skipped. Each
	 * new row ID is appended, which makes a second call on the same set insert nothing.
	 */
	protected void insertRecognitionSet(RecognitionSet recognitionSet) {
		int n = recognitionSet.size();
		for(int i = 0; i < n; i++) {
			// Only results without a stored row ID are inserted
			if (i >= recognitionSet.IDs.size() && recognitionSet.inputID >= 0) {
				long newID = database.insert("voicelink_recognitions", null, buildContentValues(recognitionSet, i));
				recognitionSet.IDs.add(newID);
			}
		}
	}

	/**
	 * Recognition rows are removed before the link row, so no recognition row is left pointing at
	 * a deleted voicelinkID.
	 */
	protected void deleteVoiceLinkData(VoiceLinkData voiceLinkData) {
		resetVoiceLinkData(voiceLinkData);

		database.delete("voicelink",
				"voicelinkID = ?",
				new String[] {Long.toString(voiceLinkData.voiceLinkID)});
	}

	protected static void deleteVoiceLinkData(Context context, VoiceLinkData voiceLinkData) {
		VoiceLinkHelper helper = new VoiceLinkHelper(context, true);
		helper.deleteVoiceLinkData(voiceLinkData);
		helper.close();
	}

	/**
	 * Removes only the recognition rows and keeps the link row and its contact fields.
	 */
	protected void resetVoiceLinkData(VoiceLinkData voiceLinkData) {
		database.delete("voicelink_recognitions",
				"voicelinkID = ?",
				new String[] {Long.toString(voiceLinkData.voiceLinkID)});
	}

	/**
	 * Returns null when the list is empty or every score is 0; otherwise returns all links sharing
	 * the top score, in list order. For scores [2, 0, 2] the maximum 2 occurs twice. The first
	 * pass finds index 0 and zeroes it, so the second pass finds index 2.
	 */
	public static ArrayList<VoiceLinkData> findInVoiceLink(ArrayList<VoiceLinkData> voiceLinkData, ArrayList<String> recognitionResults) {
		ArrayList<VoiceLinkData> listMatches = null;
		ArrayList<Integer> scores = new ArrayList<Integer>();

		for (VoiceLinkData voiceLink: voiceLinkData) {
			scores.add(calculateScore(voiceLink, recognitionResults));
		}

		if (scores.size() != 0) {
			int maxScore = Collections.max(scores);
			if (maxScore != 0) {
				listMatches = new ArrayList<VoiceLinkData>();
				int n = Collections.frequency(scores, maxScore);
				for(int i = 0; i < n; i++) {
					int index = scores.indexOf(maxScore);
					// Without zeroing, indexOf would return the same first index on every pass and
					// add one link repeatedly.
					scores.set(index, 0); // erase matched element
	
					listMatches.add(voiceLinkData.get(index));
				}
			}
		}
		
		return listMatches;
	}

	public static ArrayList<VoiceLinkData> findInVoiceLink(Context context, ArrayList<String> recognitionResults) {
		return findInVoiceLink(VoiceLinkHelper.getVoiceLinkDataList(context), recognitionResults);
	}

	/**
	 * Counts every pair of equal accent-stripped strings, so repeats score more than once. A set
	 * ["ana", "anna"] against results ["ana", "ana"] scores 2.
	 */
	public static int calculateScore(RecognitionSet recognitionSet, ArrayList<String> recognitionResults) {
		int score = 0;
		int n = recognitionSet.size();
		for (int i = 0; i < n; i++) {
			int m = recognitionResults.size();
			for (int j = 0; j < m; j++) {
				if (UtilityBox.removeAccents(recognitionSet.get(i)).equals(UtilityBox.removeAccents(recognitionResults.get(j)))) {
					score++;
				}
			}
		}

		return score;
	}

	/**
	 * Sums the per-set scores, so a link recorded with more sets or more results can outscore one
	 * with fewer.
	 */
	public static int calculateScore(VoiceLinkData voiceLink, ArrayList<String> recognitionResults) {
		int score = 0;
		int n = voiceLink.getRecognitionsSize();
		for (int i = 0; i < n; i++) {
			score += calculateScore(voiceLink.getRecognitionSet(i), recognitionResults);
		}

		return score;
	}

	/**
	 * For each non-null recognized string, scans every structured-name row of contacts that have a
	 * phone number. A contact matches when the normalized string equals its normalized display
	 * name, or its given and middle names joined with no space. Normalized means hyphens become
	 * spaces, then lowercase, trim and accent removal.
	 */
	public static ArrayList<ContactData> findInContacts(Context context, ArrayList<String> recognitionResults) {
		ArrayList<ContactData> contacts = new ArrayList<ContactData>();
		for (String recognizedName: recognitionResults) {
			if (recognizedName != null) {
				// The visible group filter is skipped on Xperia E3 devices
				String where = ContactsContract.CommonDataKinds.StructuredName.MIMETYPE 	+ " = ? AND "
								+ ((!GarlezaDeviceProperties.isXperiaE3())? "in_visible_group=1 AND " : "")
								+ ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
				Cursor cursorContact = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, "display_name COLLATE LOCALIZED ASC");
				if (cursorContact != null) {
					int n = cursorContact.getCount();
					for(int i = 0; i < n; i++) {
						cursorContact.moveToPosition(i);
						long contactID = cursorContact.getLong(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
						String contactGivenName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
						String contactMiddleName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
						// A given name "Jean-Luc" with no middle name becomes "jean luc". A given
						// "Ana" plus middle "Maria" becomes "anamaria".
						String contactFirstName = UtilityBox.removeAccents((((contactGivenName == null)? "" : contactGivenName) + ((contactMiddleName == null)? "" : contactMiddleName)).replace("-", " ").toLowerCase().trim());
						String contactFullName = cursorContact.getString(cursorContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String fullNameKey = (contactFullName != null)? UtilityBox.removeAccents(contactFullName.replace("-", " ").toLowerCase().trim()) : "";
						// The recognized string is normalized the same way as the contact names,
						// so "José-María" can match "jose maria".
						recognizedName = UtilityBox.removeAccents(recognizedName.replace("-", " ").toLowerCase().trim());
						if(fullNameKey.equals(recognizedName) || contactFirstName.equals(recognizedName)) {
							ContactData newContactInfo = new ContactData(contactID, contactFullName);
							// ContactData equality depends only on contactID, so a contact matched
							// by several recognized strings or name forms is added once.
							if(!contacts.contains(newContactInfo)) {
								contacts.add(newContactInfo);
							}
						}
					}
					cursorContact.close();
				}
			}
		}

		return contacts;
	}

	/**
	 * Holds the results of one input for one link. stringResults and priorities run in parallel,
	 * and IDs holds the database row IDs of results already stored, in the same order.
	 */
	public static class RecognitionSet {
		/**
		 * A value of -1 means not linked to a stored voicelink row yet; insertVoiceLinkData fills
		 * it in.
		 */
		private long voiceLinkID = -1;
		private int inputID = 0;
		private ArrayList<Long> IDs = null;
		private ArrayList<String> stringResults = null;
		private ArrayList<Integer> priorities = null;

		public RecognitionSet() {
			inputID = 0;
			IDs = new ArrayList<Long>();
			stringResults = new ArrayList<String>();
			priorities = new ArrayList<Integer>();
		}

		/**
		 * A list of three results gets priorities [1, 0, 0]. IDs stays empty, so every result is
		 * inserted on save.
		 */
		public RecognitionSet(ArrayList<String> stringResults) {
			this();

			this.stringResults = new ArrayList<String>(stringResults);

			// The first result gets the highest priority
			int n = stringResults.size();
			for(int i = 0; i < n; i++) {
				this.priorities.add((i == 0) ? 1 : 0);
			}
		}

		public RecognitionSet(int inputID, ArrayList<String> stringResults) {
			this(stringResults);
			this.inputID = inputID;
		}

		/**
		 * Used when loading from the database. The lists are copied, so later changes to the
		 * caller's lists do not affect this set.
		 */
		public RecognitionSet(long voiceLinkID, int inputID, ArrayList<Long> IDs, ArrayList<String> stringResults, ArrayList<Integer> priorities) {
			this();

			this.voiceLinkID = voiceLinkID;
			this.inputID = inputID;
			this.IDs = new ArrayList<Long>(IDs);
			this.stringResults = new ArrayList<String>(stringResults);
			this.priorities = new ArrayList<Integer>(priorities);
		}

		public String get(int index) {
			return stringResults.get(index);
		}

		public int size() {
			return stringResults.size();
		}
	}

	/**
	 * Contact fields and recognition sets are set separately. save and delete act only after both
	 * have been supplied, which the two flags track.
	 */
	public static class VoiceLinkData {
		/**
		 * Stays -1 until the link row is inserted, and that value is what makes
		 * insertVoiceLinkData create the row.
		 */
		private long voiceLinkID = -1;
		public long phoneNumberID = -1;
		public String phoneNumber = null;
		public long contactID = -1;
		public String contactName = null;
		public ArrayList<RecognitionSet> recognitionsList = null;

		private boolean mustSetContactData = true;
		private boolean mustSetRecognitionData = true;

		public VoiceLinkData() {
			recognitionsList = new ArrayList<RecognitionSet>();
		}

		/**
		 * Sets only the contact data, so save does nothing until addRecognitionResult is called at
		 * least once.
		 */
		public VoiceLinkData(long phoneNumberID, String phoneNumber, long contactID, String contactName) {
			this();
			setContactData(phoneNumberID, phoneNumber, contactID, contactName);
		}

		/**
		 * Used when loading a stored link. A non-null recognition list clears both flags, so the
		 * loaded object can be saved or deleted directly.
		 */
		public VoiceLinkData(long voiceLinkID, long phoneNumberID, String phoneNumber, long contactID, String contactName, ArrayList<RecognitionSet> recognitionsList) {
			this();
			setContactData(phoneNumberID, phoneNumber, contactID, contactName);
			setRecognitionData(recognitionsList);

			this.voiceLinkID = voiceLinkID;
		}

		/**
		 * A null list leaves the current list and mustSetRecognitionData unchanged.
		 */
		private void setRecognitionData(ArrayList<RecognitionSet> recognitionsList) {
			if (recognitionsList != null) {
				this.recognitionsList = new ArrayList<RecognitionSet>(recognitionsList);
				if (mustSetRecognitionData) mustSetRecognitionData = false;
			}
		}

		public void setContactData(long phoneNumberID, String phoneNumber, long contactID, String contactName) {
			this.phoneNumberID = phoneNumberID;
			this.phoneNumber = phoneNumber;
			this.contactID = contactID;
			this.contactName = contactName;
			if (mustSetContactData) mustSetContactData = false;
		}

		/**
		 * The new set's inputID is the current set count, so sets added to an empty link are
		 * numbered 0, 1, 2 in order of addition.
		 */
		public void addRecognitionResult(ArrayList<String> stringResults) {
			int i = (getRecognitionsSize() < 0) ? 0 : getRecognitionsSize();
			RecognitionSet newSet = new RecognitionSet(i, stringResults);
			recognitionsList.add(newSet);
			if (mustSetRecognitionData) mustSetRecognitionData = false;
		}

		/**
		 * Writes the link row if it is new, and then any results whose row IDs are not yet
		 * recorded.
		 */
		public void save(Context context) {
			if (!mustSetContactData && !mustSetRecognitionData) {
				insertVoiceLinkData(context, this);
			}
		}

		/**
		 * Both flags are raised again after deleting, so contact and recognition data must be
		 * supplied again before save or delete act.
		 */
		public void delete(Context context) {
			if (!mustSetContactData && !mustSetRecognitionData) {
				deleteVoiceLinkData(context, this);
				mustSetContactData = true;
				mustSetRecognitionData = true;
			}
		}

		public int getRecognitionsSize() {
			return recognitionsList.size();
		}

		public RecognitionSet getRecognitionSet(int index) {
			return recognitionsList.get(index);
		}
	}

	public static enum VOICELINK_NAME_ACTION {
		DEFAULT,
		ADD_REQUEST_WITH_CONTACT_DATA,
		ADD_REQUEST_WITH_RECO_DATA	
	}

	/**
	 * Carries a contact as returned by findInContacts; the name is the display name as stored, not
	 * normalized.
	 */
	public static class ContactData {

		public long contactID;
		public String contactName;

		public ContactData(long contactID, String contactName) {
			this.contactID = contactID;
			this.contactName = contactName;
		}

		/**
		 * Two objects are equal when they are the same object or share a contactID, whatever their
		 * names. A non-ContactData or null argument is unequal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != this) {
				if (!(obj instanceof ContactData)) {
					return false;
				}
				if (this.contactID != ((ContactData) obj).contactID) {
					return false;
				}
			}
			return true;
		}
	}
}
