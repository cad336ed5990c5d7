/*
 * A static data-access layer over one shared SQLite connection, with methods that read and write
 * albums, codes, addresses, images, texts, totals, image edit steps and a few single-value tables.
 * One album row is marked active through is_active, and most address, image, text, total and
 * amount methods scope their rows by the active album's _id, which getActiveAlbumID looks up again
 * on every call. With no active album that id is -1, so rows written and read then share album_id
 * -1. Several writers empty their table, or the active album's rows, before inserting, so each of
 * those holds one current row. Readers return LinkedHashMaps, strings, lists or defaults when
 * nothing matches, and most of them log exceptions instead of rethrowing them.
 */
package com.dortafen.goldmomente.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dortafen.goldmomente.utils.EditImageStepObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and works through the one mDB connection, so callers use the methods
 * directly and share whatever state the database holds between calls.
 */
public class DAOLayer
{
	/**
	 * Set once when the class is first loaded and used by every method below. No method here opens
	 * a transaction, so each insert, update or delete is applied on its own, and a multi-step
	 * method that fails midway keeps the writes it had already made.
	 */
	private static SQLiteDatabase mDB= LocalDB.getInstance().getConnection();


    /**
     *
     * @param name
     * @param project_id
     * @throws android.database.sqlite.SQLiteException
     */
    public static void createAlbumByName(String name, String project_id) throws SQLiteException
    {
        // The new album is marked active but other albums are not cleared, so after a direct call
        // more than one album can carry is_active 1. setActiveAlbumByName clears the others before
        // it calls this. The row id returned by insert is not used.
        ContentValues values= new ContentValues();
        values.put("name", name);
        values.put("project_id", project_id);
        values.put("is_active", 1);

        //Insert Album
        mDB.insert("Album", null, values);
    }


    /**
     * Gives back an Album as a Map
     * @return
     */
    public static Map getActiveAlbum()
    {
        // Holds name and project_id, in that order, from the active album. It stays empty when no
        // album is active.
        Map activeAlbum= new LinkedHashMap();
        String[] selectionArgs={"1"};

        Cursor c= mDB.rawQuery("SELECT * FROM Album WHERE is_active=?", selectionArgs);

        if (c != null)
        {
            // If several albums are active, only the first row the query returns is read. The
            // query has no ORDER BY, so which row that is is not fixed.
            if (c.moveToFirst())
            {
                activeAlbum.put("name", c.getString(c.getColumnIndex("name")));
                activeAlbum.put("project_id", c.getString(c.getColumnIndex("project_id")));

            }
        }
        // The cursor is closed whether or not a row was found, before the map is returned.
        c.close();

        return activeAlbum;
    }


    /**
     * Gives back an ID of the active Album
     * @return
     */
    public static int getActiveAlbumID()
    {
        // -1 is returned when no album is active. Album-scoped methods pass it on unchanged, so
        // their rows then get or match album_id -1.
        int ID= -1;
        String[] selectionArgs={"1"};

        Cursor c= mDB.rawQuery("SELECT * FROM Album WHERE is_active=?", selectionArgs);

        if (c != null)
        {
            if (c.moveToFirst())
            {
                // The value comes from the _id column, the key every album-scoped table stores in
                // its album_id column.
                ID= c.getInt(c.getColumnIndex("_id"));

            }
        }
        c.close();

        return ID;
    }


    /**
     * Sets all albums not active and makes one active
     * @param name
     * @param project_id
     */
    public static void setActiveAlbumByName(String name, String project_id)
    {
        // All albums are cleared first, so after the steps below only the matched or newly created
        // album is active. For example, with A active and B stored, calling with B's name and
        // project leaves A at 0 and B at 1. Calling with an unknown pair C leaves every stored
        // album at 0 and inserts C with 1.
        setAlbumNotActive();
        String[] selectionArgs={name, project_id};

        // An album is identified by name and project_id together. The same name under a different
        // project_id counts as a different album and gets its own row.
        Cursor c= mDB.rawQuery("SELECT * FROM Album WHERE name=? AND project_id=?",
                selectionArgs);

        try
        {
            if (c != null)
            {
                // Only the first matching row is reactivated. Any duplicates with the same name
                // and project stay inactive.
                if (c.moveToFirst())
                {
                    int id= c.getInt(c.getColumnIndex("_id"));

                    ContentValues newValues= new ContentValues();
                    newValues.put("is_active", 1);

                    // The row is updated by its _id, so only this one album goes back to is_active
                    // 1.
                    mDB.update("Album", newValues,
                            "_id=?", new String[]{String.valueOf(id)});
                }
                else
                {
                    // An empty result creates the album. createAlbumByName already inserts it with
                    // is_active 1, so no separate update is needed.
                    createAlbumByName(name, project_id);
                }
            }
            else //There is no object with this name, so create one
            {
                createAlbumByName(name, project_id);
            }
        }
        catch (Exception e)
        {
            // The error is only logged. setAlbumNotActive has already run, so a failure here can
            // leave no album active, and getActiveAlbumID then returns -1.
            Log.e("DAOLayer", "Error by setActiveAlbumByName: "+e.toString());
        }

        c.close();
    }


    /**
     * Makes all albums notActive
     */
    public static void setAlbumNotActive()
    {
        // The query has no placeholders, so the argument array is empty.
        String[] selectionArgs={};

        // Every album is read, with no filter, and each is then updated by _id while the cursor is
        // still being walked. One update per row, so the work grows with the number of albums.
        Cursor c= mDB.rawQuery("SELECT * FROM Album", selectionArgs);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));

                        ContentValues newValues= new ContentValues();
                        newValues.put("is_active", 0);

                        mDB.update("Album", newValues,
                                "_id=?", new String[]{String.valueOf(id)});
                    }
                    while (c.moveToNext()); //Move to Next record
                }
            }
            catch (Exception e)
            {
                // A failure part way through is only logged. Albums visited before it keep
                // is_active 0 and the rest keep their old value.
                Log.e("DAOLayer", "Error by setAlbumNotActive: "+e.toString());
            }
        }
        c.close();
    }

    /**
     *
     * @param code
     * @param project_id
     * @param type
     * @param quantity
     * @param currency
     * @throws SQLiteException
     */
    public static void createCode(String code, String project_id, String type, String quantity,
                                  String currency, int is_code_active) throws SQLiteException
    {
        //Delete all Codes from DB
        deleteAllCodes();

        // deleteAllCodes ran just before, so after this insert the Code table holds this one row.
        // Codes are not tied to an album.
        ContentValues values= new ContentValues();
        values.put("code", code);
        values.put("project_id", project_id);
        values.put("type", type);
        values.put("quantity", quantity);
        values.put("currency", currency);
        // is_code_active is stored as an int here, but getCode reads it back as text.
        values.put("is_code_active", is_code_active);

        //Insert Code
        mDB.insert("Code", null, values);
    }


    /**
     *
     * @param is_code_active
     * @throws android.database.sqlite.SQLiteException
     */
    public static void updateCodeIsActive(int is_code_active) throws SQLiteException
    {
        //Search for last stored code
        Cursor c= mDB.query("Code", //table
                new String[] { "_id" }, //colums
                null, //selection
                null, //selection args
                null, //groupby
                null, //having
                "_id DESC", //orderby
                "0,1" //limit
        );

        //Update the code with is code active
        if (c != null && c.moveToFirst()
                )
        {
            // The query above sorts by _id descending with limit "0,1", so only the most recently
            // inserted code is updated. On an empty table moveToFirst is false and nothing
            // changes.
            ContentValues newValues= new ContentValues();
            newValues.put("is_code_active", is_code_active);

            // The update matches this _id, so older rows, if any exist, keep their flag.
            int id= c.getInt(c.getColumnIndex("_id"));

            mDB.update("Code", newValues,
                    "_id=?", new String[] { String.valueOf(id) });

        }

        c.close();

    }


    /**
     * Deletes all Codes from DB
     */
    public static void deleteAllCodes()
    {
        // The query has no placeholders, so the argument array is empty.
        String[] selectionArgs={};

        // Every row is read and then deleted by _id while the cursor is walked, which empties the
        // table one row at a time.
        Cursor c= mDB.rawQuery("SELECT * FROM Code", selectionArgs);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        mDB.delete("Code", "_id=?", new String[]
                                {
                                        String.valueOf(id)
                                }
                        );
                    }
                    while (c.moveToNext()); //Move to Next record
                }
            }
            catch (Exception e)
            {
                // Errors are logged and not rethrown, so createCode still inserts even when
                // clearing failed.
                Log.e("DAOLayer", "Error by deleteAllCodes: "+e.toString());
            }
        }
        c.close();
    }


    /**
     * Gives back a Map with all stored Data about the Code
     * @return
     */
    public static Map getCode()
    {
        // Returns the newest code row, chosen by _id DESC with limit "0,1", as five text values in
        // the order code, is_code_active, type, quantity, currency. The map stays empty when the
        // table is empty.
        Map codeMap= new LinkedHashMap();

        Cursor c= mDB.query("Code", //table
                new String[] { "code", "is_code_active", "type", "quantity", "currency" }, //colums
                null, //selection
                null, //selection args
                null, //groupby
                null, //having
                "_id DESC", //orderby
                "0,1" //limit
        );

        if (c != null && c.moveToFirst())
        {
            codeMap.put("code", c.getString(c.getColumnIndex("code")));
            // getString returns the integer flag as text, so a stored 1 comes back as "1".
            codeMap.put("is_code_active", c.getString(c.getColumnIndex("is_code_active")));
            codeMap.put("type", c.getString(c.getColumnIndex("type")));
            codeMap.put("quantity", c.getString(c.getColumnIndex("quantity")));
            codeMap.put("currency", c.getString(c.getColumnIndex("currency")));


        }

        // The cursor is closed after the row, if any, has been copied into the map.
        c.close();

        return codeMap;
    }



    /**
     * Replaces the payment address of the active album
     */
    public static void createMainPaymentAddress(String firstname, String lastname,
                                                String salutation, String title,
                                                String company,
                                                String street, String streetNumber,
                                                String zip, String city,
                                                String phone, String email)
    {
        // The active album id is looked up here and again at the insert below. Nothing in between
        // changes album state, so both lookups give the same value.
        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isPaymentAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                // Every existing payment address of the active album is deleted first, so after
                // the insert the album has exactly one, provided the deletes succeed.
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        //delete
                        mDB.delete("Address", "_id=?", new String[]
                                {
                                        String.valueOf(id)
                                }
                        );
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                // A failed delete is only logged and the insert below still runs, so an old
                // payment row can remain next to the new one.
                Log.e("DAOLayer", "Error by createMainPaymentAddress: "+e.toString());
            }
        }
        c.close();



        ContentValues values= new ContentValues();
        values.put("firstname", firstname);
        values.put("lastname", lastname);
        values.put("salutation", salutation);
        values.put("title", title);
        values.put("company", company);
        values.put("street", street);
        values.put("streetNumber", streetNumber);
        values.put("zip", zip);
        values.put("city", city);
        values.put("phone", phone);
        // The flags are fixed, so the new row counts only as a payment address and never matches
        // the main or other queries.
        values.put("isMainAddress", 0);
        values.put("isOtherAddress", 0);
        values.put("isPaymentAddress", 1);
        values.put("email", email);

        // The row is tied to the active album, or to -1 when none is active.
        values.put("album_id", getActiveAlbumID());

        //Insert Address
        mDB.insert("Address", null, values);
    }



    /**
     * Createst an (un)Main (Other) Address
     * @param firstname
     * @param lastname
     * @param salutation
     * @param title
     * @param company
     * @param street
     * @param streetNumber
     * @param zip
     * @param city
     * @param phone
     * @param email
     * @param isMainAddress
     * @param isOtherAddress
     * @param isPaymentAddress
     */
    public static void createAddress(String firstname, String lastname,
                                            String salutation, String title,
                                            String company,
                                            String street, String streetNumber,
                                            String zip, String city,
                                            String phone, String email,
                                            int isMainAddress, int isOtherAddress,
                                            int isPaymentAddress
                                     )
    {

        // Unlike createMainPaymentAddress, nothing is deleted first, so repeated calls add more
        // rows with the same flags. deleteMainOrOtherAddress is the method here that clears one
        // kind for the active album.
        ContentValues values= new ContentValues();
        values.put("firstname", firstname);
        values.put("lastname", lastname);
        values.put("salutation", salutation);
        values.put("title", title);
        values.put("company", company);
        values.put("street", street);
        values.put("streetNumber", streetNumber);
        values.put("zip", zip);
        values.put("city", city);
        values.put("phone", phone);
        // The three flags are stored exactly as given. A row with several flags set to 1 appears
        // in each matching query, for example in both getMainAddressMap and getOtherAddressMap.
        values.put("isMainAddress", isMainAddress);
        values.put("isOtherAddress", isOtherAddress);
        values.put("isPaymentAddress", isPaymentAddress);
        values.put("email", email);
        // The album id is read at insert time, so the address belongs to whichever album is active
        // now.
        values.put("album_id", getActiveAlbumID());

        //Insert Address
        mDB.insert("Address", null, values);
    }


    /**
     * Gives back a Map of the main payment Address
     * @return payment address
     */
    public static Map getMainPaymentAddressMap()
    {
        // Holds the eleven contact fields of the active album's payment address, in a fixed key
        // order. It stays empty when there is no such row.
        Map<String, String> addressMap= new LinkedHashMap<String, String>();
        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isPaymentAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                // Only the first matching row is read. createMainPaymentAddress keeps this to one
                // row when its deletes succeed.
                if (c.moveToFirst())
                {
                    addressMap.put("salutation", c.getString(c.getColumnIndex("salutation")) );
                    addressMap.put("title", c.getString(c.getColumnIndex("title")) );
                    addressMap.put("firstname", c.getString(c.getColumnIndex("firstname")) );
                    addressMap.put("lastname", c.getString(c.getColumnIndex("lastname")) );
                    addressMap.put("company", c.getString(c.getColumnIndex("company")) );
                    addressMap.put("street", c.getString(c.getColumnIndex("street")) );
                    addressMap.put("streetNumber",c.getString(c.getColumnIndex("streetNumber")) );
                    addressMap.put("zip", c.getString(c.getColumnIndex("zip")) );
                    addressMap.put("city", c.getString(c.getColumnIndex("city")) );
                    addressMap.put("phone", c.getString(c.getColumnIndex("phone")) );
                    addressMap.put("email", c.getString(c.getColumnIndex("email")) );
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return addressMap;
    }

    /**
     * Gives back a Map of the main Address
     * needed if Payment address is different to main address
     * @return main address
     */
    public static Map getMainAddressMap()
    {
        // Only name, company and postal fields are read: salutation, title, phone and email are
        // left out of this map.
        Map<String, String> addressMap= new LinkedHashMap<String, String>();
        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isMainAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                // If several rows are flagged as main address, only the first one the query
                // returns is used.
                if (c.moveToFirst())
                {
                    addressMap.put("firstname", c.getString(c.getColumnIndex("firstname")) );
                    addressMap.put("lastname", c.getString(c.getColumnIndex("lastname")) );
                    addressMap.put("company", c.getString(c.getColumnIndex("company")) );
                    addressMap.put("street", c.getString(c.getColumnIndex("street")) );
                    addressMap.put("streetNumber",c.getString(c.getColumnIndex("streetNumber")) );
                    addressMap.put("zip", c.getString(c.getColumnIndex("zip")) );
                    addressMap.put("city", c.getString(c.getColumnIndex("city")) );
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return addressMap;
    }


    /**
     * Create a Map of Maps with all Other Addresses of the active album
     * @return Map with all Other Address
     */
    public static Map getOtherAddressMap()
    {
        // The outer keys are a running position starting at 1, in cursor order, not database ids.
        // Two other addresses give {1: first, 2: second}.
        Map<Integer, Map<String, String>> address= new LinkedHashMap<Integer, Map<String, String>>();
        int counter= 1;

        String[] selectionArg={"1", String.valueOf( getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isOtherAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        // A new inner map is made for each row, so the entries stay independent of
                        // one another.
                        Map<String, String> addressMap= new LinkedHashMap<String, String>();
                        addressMap.put("firstname", c.getString(c.getColumnIndex("firstname")) );
                        addressMap.put("lastname", c.getString(c.getColumnIndex("lastname")) );
                        addressMap.put("company", c.getString(c.getColumnIndex("company")) );
                        addressMap.put("street", c.getString(c.getColumnIndex("street")) );
                        addressMap.put("streetNumber",c.getString(c.getColumnIndex("streetNumber")) );
                        addressMap.put("zip", c.getString(c.getColumnIndex("zip")) );
                        addressMap.put("city", c.getString(c.getColumnIndex("city")) );
                        // The same seven fields as getMainAddressMap are stored for each address.
                        address.put(counter, addressMap);
                        counter++;
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return address;
    }


    /**
     * Gives back a String, which represents Main Address with Mail and Phone
     * needed for payment, so the bank has the correct address of the Creditcard holder
     * @return Main Address
     */
    public static String getMainPaymentContactAddress()
    {
        // Stays empty when the active album has no payment address or when reading fails before
        // any text is built.
        String address= "";

        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isPaymentAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    String salutation= c.getString(c.getColumnIndex("salutation"));
                    String title= c.getString(c.getColumnIndex("title"));
                    String firstname= c.getString(c.getColumnIndex("firstname"));
                    String lastname= c.getString(c.getColumnIndex("lastname"));
                    String company= c.getString(c.getColumnIndex("company"));
                    String street= c.getString(c.getColumnIndex("street"));
                    String streetNumber= c.getString(c.getColumnIndex("streetNumber"));
                    String zip= c.getString(c.getColumnIndex("zip"));
                    String city= c.getString(c.getColumnIndex("city"));
                    String phone= c.getString(c.getColumnIndex("phone"));
                    String email= c.getString(c.getColumnIndex("email"));

                    // Java concatenation turns a null column into the text "null". An empty title
                    // leaves two spaces, so salutation "S", empty title, first name "F" and last
                    // name "L" give "S  F L".
                    address= salutation+" "+title+" "+firstname+" "+lastname+"\n";

                    // A null company makes trim throw. The catch below logs it and returns the
                    // first line already built, without the final trim.
                    if(!company.trim().isEmpty())
                    {
                        address+= company+"\n";
                    }

                    // The street line and the zip/city line are always added, even when their
                    // values are empty.
                    address+= street+" "+streetNumber+"\n"+
                                    zip+" "+city+"\n";

                    // The phone line is skipped when it is blank. Email is appended below with no
                    // trailing newline.
                    if(!phone.trim().isEmpty())
                    {
                        address+= phone+"\n";
                    }

                    address+= email;

                    // Trim only removes whitespace at the ends. With empty salutation and title,
                    // the two leading spaces go, but inner double spaces stay.
                    address= address.trim();
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddress: "+e.toString());
            }
        }
        c.close();

        return address;
    }


    /**
     * Gives back the Other Address
     * @return Other List Address
     */
    public static java.util.List<String> getOtherAddress()
    {
        // Each entry is a three-line block of name, street and zip/city, without company, phone or
        // email, in cursor order. The list is empty when the album has none.
        java.util.List<String> address= new ArrayList<String>();
        int counter= 0;

        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isOtherAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        String firstname= c.getString(c.getColumnIndex("firstname"));
                        String lastname= c.getString(c.getColumnIndex("lastname"));
                        String street= c.getString(c.getColumnIndex("street"));
                        String streetNumber= c.getString(c.getColumnIndex("streetNumber"));
                        String zip= c.getString(c.getColumnIndex("zip"));
                        String city= c.getString(c.getColumnIndex("city"));

                        // Null fields appear as "null" in the block, because they are joined with
                        // plain string concatenation.
                        String newAddress= firstname+" "+lastname+"\n"+
                                street+" "+streetNumber+"\n"+
                                zip+" "+city;

                        address.add(newAddress);
                        counter++;
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getOtherAddress: "+e.toString());
            }
        }
        c.close();

        return address;
    }



    /**
     * Will give back a String, which represents the received type (main/other)
     * @param isKind (main/other)
     * @return Address
     */
    public static String getAddress(String isKind)
    {
        // Stays empty when no matching row exists for the active album.
        String address= "";

        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        // isKind is inserted into the SQL as a column name, because placeholders can only bind
        // values. It must name a flag column such as isMainAddress, isOtherAddress or
        // isPaymentAddress.
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE "+isKind+"=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    String firstname= c.getString(c.getColumnIndex("firstname"));
                    String lastname= c.getString(c.getColumnIndex("lastname"));
                    String company= c.getString(c.getColumnIndex("company"));
                    String street= c.getString(c.getColumnIndex("street"));
                    String streetNumber= c.getString(c.getColumnIndex("streetNumber"));
                    String zip= c.getString(c.getColumnIndex("zip"));
                    String city= c.getString(c.getColumnIndex("city"));

                    // Like getMainPaymentContactAddress, but without salutation, title, phone or
                    // email. The company line appears only when it is not blank.
                    address= firstname+" "+lastname+"\n";

                    if(!company.trim().isEmpty())
                    {
                        address+= company+"\n";
                    }

                    address+= street+" "+streetNumber+"\n"+
                            zip+" "+city;

                    // Trim removes trailing or leading whitespace from empty fields, but not the
                    // newlines between lines that have content.
                    address= address.trim();

                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getPaymentAddress: "+e.toString());
            }
        }
        c.close();

        return address;
    }


    /**
     * Gibt den Kreditkartenbesitzer zurück
     * @return
     */
    public static String getCardHolderName()
    {
        // Returns "first last" from the payment address, or else from the main address, or else an
        // empty string.
        String name= "";

        String[] selectionArg={"1", String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE isPaymentAddress=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    String firstname= c.getString(c.getColumnIndex("firstname"));
                    String lastname= c.getString(c.getColumnIndex("lastname"));

                    name= firstname+" "+lastname;

                    name= name.trim();
                }
                else
                {
                    // The fallback runs only when no payment address exists. It reuses the same
                    // album lookup, now against the isMainAddress flag.
                    selectionArg= new String[]{"1", String.valueOf(getActiveAlbumID()) };
                    Cursor c2= mDB.rawQuery("SELECT * FROM Address WHERE isMainAddress=? AND album_id=?", selectionArg);

                    if (c2 != null)
                    {
                        try {
                            if (c2.moveToFirst()) {
                                String firstname = c2.getString(c2.getColumnIndex("firstname"));
                                String lastname = c2.getString(c2.getColumnIndex("lastname"));

                                name = firstname + " " + lastname;

                                // Trim handles a missing first or last name. For example, empty
                                // first and last "L" gives " L", which becomes "L".
                                name = name.trim();
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("DAOLayer", "Error by getPaymentAddress: "+e.toString());
                        }
                    }
                    // The inner cursor is closed inside the outer try, so an exception it throws
                    // is caught by the outer catch below.
                    c2.close();
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getPaymentAddress: "+e.toString());
            }
        }
        c.close();

        return name;
    }


    /**
     *
     * @param site
     */
    public static void deleteAddress(int site)
    {
        // Rows are matched only on the site column, with no album_id condition, so matching rows
        // of every album are deleted.
        mDB.delete("Address", "site=?", new String[]
                {
                        String.valueOf(site)
                }
        );
    }


    /**
     *
     * @param isWhichAddress
     */
    public static void deleteMainOrOtherAddress(String isWhichAddress)
    {
        // The flag column is passed in by name, and each matching row of the active album is
        // deleted by _id one at a time.
        String[] selectionArgs={"1", String.valueOf(getActiveAlbumID())};

        // isWhichAddress is concatenated into the SQL as a column name, as in getAddress, so it
        // must be one of the address flag columns.
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE "+isWhichAddress+"=? AND album_id=?", selectionArgs);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        mDB.delete("Address", "_id=?", new String[]
                                {
                                        String.valueOf(id)
                                }
                        );
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by deleteMainOrOtherAddress: "+e.toString());
            }
        }
        c.close();
    }

    /**
     *
     * @param path
     * @param originPath
     * @param image
     * @param site
     * @throws SQLiteException
     */
    public static void createImages(String path, String originPath, byte[] image,
                                                int site) throws SQLiteException
    {
        // Keeps at most one image per site and album. An existing row for this site in the active
        // album is deleted before the new one is inserted.
        if( existingImage(site) )
        {
            deleteImages(site);
        }

        ContentValues values= new ContentValues();
        values.put("path", path);
        values.put("originPath", originPath);
        values.put("image", image);
        values.put("site", site);
        // The image is tied to the active album. The logged value is the row id returned by
        // insert, or -1 if the insert failed.
        values.put("album_id", getActiveAlbumID());

        //Bild speichern
        Log.i("TEST", String.valueOf(mDB.insert("Images", null, values)));
    }


    /**
     *
     * @param site
     */
    public static void deleteImages(int site)
    {
        // The delete is scoped to the active album, so the same site number in other albums is
        // left alone.
        mDB.delete("Images", "site=? AND album_id=?", new String[]
                {
                        String.valueOf(site), String.valueOf(getActiveAlbumID())
                }
        );
    }


    /**
     * Check if image exists
     * @param site
     * @return true if it exists, else false
     */
    public static boolean existingImage(int site)
    {
        // Both values are bound as text for the site and album_id comparison.
        String[] selectionArg={Integer.toString(site), String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM Images WHERE site=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    // The cursor is closed before the early return, because the close at the end
                    // of the method is skipped on this path.
                    c.close();
                    return true;
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "existingImage - Error by existingImages: "+e.toString());
            }
        }
        c.close();

        return false;
    }


    /**
     * Checks which image exists, before we add new image
     * @return Map of sites and path
     */
    public static Map existingImages()
    {
        // Maps each site of the active album to its stored path, in cursor order.
        Cursor c= mDB.rawQuery("SELECT * FROM Images WHERE album_id=?",
                new String[]{String.valueOf(getActiveAlbumID())});
        Map<Integer, String> map= new LinkedHashMap<Integer, String>();

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        // If two rows share a site, put replaces the value but keeps the key's
                        // first position, so the later path wins.
                        int keySite= c.getInt(c.getColumnIndex("site"));
                        String keyPath= c.getString(c.getColumnIndex("path"));


                        //Object Is set
                        map.put(keySite, keyPath);

                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "existingImages - Error by existingImages: "+e.toString());
            }
        }
        c.close();
        return map;
    }


    /**
     * Will return a HashMap with int site and byte[] image, all images
     * which already exists in the store will return
     * @return
     */
    public static Map getImagesByteMap()
    {
        // Same walk as existingImages, but the value is the stored image blob instead of the path.
        Cursor c= mDB.rawQuery("SELECT * FROM Images WHERE album_id=?",
                new String[]{String.valueOf(getActiveAlbumID())});
        Map<Integer, byte[]> map= new LinkedHashMap<Integer, byte[]>();

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int keySite= c.getInt(c.getColumnIndex("site"));
                        // The blob array is put into the map as returned by the cursor, one per
                        // site.
                        byte[] keyImage= c.getBlob(c.getColumnIndex("image"));


                        //Object Is set
                        map.put(keySite, keyImage);

                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "getImagesByteMap - Error by existingImages: "+e.toString());
            }
        }
        c.close();
        return map;
    }


    /**
     *
     * @param site
     * @return
     */
    public static byte[] getImagebySite(int site)
    {
        // Returns null when the active album has no image for this site.
        String[] selectionArg={Integer.toString(site), String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT image FROM Images WHERE site=? AND album_id=?", selectionArg);

        byte[] image= null;

        if (c != null && c.moveToFirst())
        {
            image= c.getBlob(c.getColumnIndex("image"));
        }

        c.close();
        return image;
    }



    /**
     *
     * @param site
     * @return
     */
    public static String getPathBySite(int site)
    {
        // Returns null when no row matches, unlike getOriginPathBySite, which returns an empty
        // string.
        String[] selectionArg={Integer.toString(site), String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT path FROM Images WHERE site=? AND album_id=?", selectionArg);

        String keyPath= null;

        if (c != null && c.moveToFirst())
        {
            keyPath= c.getString(c.getColumnIndex("path"));
        }

        c.close();
        return keyPath;
    }



    /**
     *
     * @param site
     * @return
     */
    public static String getOriginPathBySite(int site)
    {
        String[] selectionArg={Integer.toString(site), String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT originPath FROM Images WHERE site=? AND album_id=?", selectionArg);

        // The default is an empty string, so callers get "" rather than null when the site has no
        // image.
        String keyOriginPath= "";

        if (c != null && c.moveToFirst())
        {
            keyOriginPath= c.getString(c.getColumnIndex("originPath"));
        }

        c.close();
        return keyOriginPath;
    }


    /**
     *
     * @param path
     * @param site
     */
    public static void updateImagePath(String path, byte[] image, int site)
    {
        // Only path and image are changed: originPath keeps the value from createImages.
        ContentValues newValues= new ContentValues();
        newValues.put("path", path);
        newValues.put("image", image);

        // When no row exists for this site and album, the update changes nothing and no row is
        // created.
        mDB.update("Images", newValues, "site=? AND album_id=?", new String[]
                {
                        Integer.toString(site), String.valueOf(getActiveAlbumID())
                }
        );
    }


    /**
     * Adds a row for the active album on every call, so repeated calls create duplicates, and none
     * are removed here.
     */
    public static void insertSplashHelper()
    {
        ContentValues values = new ContentValues();
        values.put("is_first_time", 1);
        values.put("album_id", getActiveAlbumID());
        mDB.insert("SplashHelper", null, values);
    }

    /**
     * Returns true as soon as any row exists for the active album, whatever value is_first_time
     * holds. After one insertSplashHelper for album 3, it is true while album 3 is active and
     * false for any other album.
     */
    public static Boolean getSplashHelperValue()
    {
        Boolean isSet= false;
        String[] selectionArg={ String.valueOf(getActiveAlbumID()) };

        Cursor c= mDB.rawQuery("SELECT is_first_time FROM SplashHelper WHERE album_id=?", selectionArg);

        if (c != null && c.moveToFirst())
        {
            isSet= true;
        }
        c.close();

        return isSet;
    }


    /**
     * Check if is already a text stored
     * @param myText
     */
    public static void insertMyText(String myText)
    {
        //check for Album
        String[] selectionArg={ String.valueOf(getActiveAlbumID()) };

        //if text is already stored, store it new, so we have an empty table
        Cursor c= mDB.query("MyText",//table name
                new String[] { "_id" },//columns
                "album_id=?",//selection
                selectionArg,//selectionArgs
                null,//groupby
                null,//having
                "_id DESC",//orderby
                null//limit
        );

        // Every MyText row of the active album is deleted before the insert below, which keeps at
        // most one text per album.
        if (c != null)
        {
            if(c.moveToFirst())
            {
                do
                {
                    long id= c.getLong(c.getColumnIndex("_id"));

                    // Rows with non-positive ids are skipped. The delete puts the numeric id
                    // directly into the where clause.
                    if(id > 0)
                    {
                        //Delete before saving
                        mDB.delete("MyText", "_id = " + id, null);
                    }
                }
                while (c.moveToNext());
            }

            // The cursor is closed only when it is not null, inside the same block.
            c.close();
        }

        ContentValues values = new ContentValues();
        values.put("my_text", myText);
        values.put("album_id", getActiveAlbumID());

        // The text is inserted even when no earlier row existed, so the first call creates the
        // album's only row.
        mDB.insert("MyText", null, values);
    }



    /**
     *
     * @return
     */
    public static String getMyTextValue()
    {
        // Returns the first stored text of the active album, or null when there is none.
        String[] selectionArg={ String.valueOf(getActiveAlbumID()) };
        Cursor c= mDB.rawQuery("SELECT my_text FROM MyText WHERE album_id=?", selectionArg);

        if (c != null)
        {
            if( c.moveToFirst())
            {
                String text= c.getString(c.getColumnIndex("my_text"));
                // The cursor is closed before the early return with the text.
                c.close();
                return text;
            }
            c.close();

        }
        return null;
    }



    /**
     * Replaces the active album's totals: all its rows are deleted by _id, then one row with
     * amount and the three prices is inserted.
     */
    public static void insertTotalAmount(int amount, Double totalPrice, Double nettoTotal,
                                         Double transportTotal)
    {
        //check for Album
        String[] selectionArg={ String.valueOf(getActiveAlbumID()) };

        //check if table has rows
        Cursor c= mDB.query("TotalAmount",//table name
                new String[] { "_id" },//columns
                "album_id=?",//selection
                selectionArg,//selectionArgs
                null,//groupby
                null,//having
                "_id DESC",//orderby
                null//limit
        );

        if (c != null)
        {
            //delete all
            if(c.moveToFirst())
            {
                do
                {
                    long id= c.getLong(c.getColumnIndex("_id"));

                    // Only ids above zero are deleted, and the id is joined straight into the
                    // where clause.
                    if(id > 0)
                    {
                        //Delete before saving
                        mDB.delete("TotalAmount", "_id = " + id, null);
                    }
                }
                while (c.moveToNext());
            }

            c.close();
        }

        ContentValues values = new ContentValues();
        // ContentValues stores a null Double as SQL NULL, so null totals are kept as NULL rather
        // than rejected.
        values.put("total_price", totalPrice);
        values.put("netto_total", nettoTotal);
        values.put("transport_total", transportTotal);

        values.put("amount", amount);
        values.put("album_id", getActiveAlbumID());

        //Insert Total Amount
        mDB.insert("TotalAmount", null, values);
    }



    /**
     * Returns 0 when the active album has no totals row.
     */
    public static int getTotalAmount()
    {
        //check if table has rows
        Cursor c= mDB.query("TotalAmount",//table name
                new String[] { "amount" },//columns
                "album_id=?",//selection
                new String[]{String.valueOf(getActiveAlbumID())},//selectionArgs
                null,//groupby
                null,//having
                "_id DESC",//orderby
                null//limit
        );

        int totalAmount= 0;

        if (c != null)
        {
            //get amount
            if(c.moveToFirst())
            {
                do
                {
                    // The rows come in _id DESC order and each one overwrites totalAmount, so the
                    // last visited row, the one with the smallest _id, wins. With rows _id 7
                    // amount 5 and _id 4 amount 2, the result is 2. insertTotalAmount normally
                    // leaves a single row.
                    totalAmount= c.getInt(c.getColumnIndex("amount"));
                }
                while (c.moveToNext());
            }

            c.close();
        }

        return totalAmount;
    }



    public static Map getTotalPrice()
    {
        // Holds total_price, netto_total and transport_total. It stays empty when the album has no
        // totals row.
        Map<String, Double> totalPriceMap= new LinkedHashMap<String, Double>();

        String[] selectionArg={String.valueOf(getActiveAlbumID())};
        Cursor c= mDB.rawQuery("SELECT * FROM TotalAmount WHERE album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        // When several rows exist, each loop overwrites the same three keys, so
                        // the last row in cursor order wins. getDouble returns 0.0 for a NULL
                        // column.
                        totalPriceMap.put("total_price", c.getDouble(c.getColumnIndex("total_price")) );
                        totalPriceMap.put("netto_total", c.getDouble(c.getColumnIndex("netto_total")) );
                        totalPriceMap.put("transport_total", c.getDouble(c.getColumnIndex("transport_total")) );
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return totalPriceMap;
    }



    /**
     *
     * @param id
     * @param amount
     * @param isMain
     * @param isOther
     */
    public static void insertAmountPerBook(int id, int amount, int isMain, int isOther)
    {
        // id is stored as id_address. getIDsOfAddressesMap returns it under key "id", and
        // getAddressMapByID looks up an Address row by such an id.
        ContentValues values = new ContentValues();
        values.put("id_address", id);
        values.put("isMainAddress", isMain);
        values.put("isOtherAddress", isOther);
        values.put("amount", amount);
        // Every call adds a row for the active album. deleteAllAmountPerBook is the way to clear
        // them.
        values.put("album_id", getActiveAlbumID());

        //Insert Address and Amount per Address
        mDB.insert("AddressAndAmount", null, values);
    }


    /**
     * Get the DB-ID for the special kind of Address and "round"
     * @param kindOfAddress (isMainAddress/isOtherAddress)
     * @param round (1./2./3./4....)
     * @return
     */
    public static int getAddressID(String kindOfAddress, int round)
    {
        // round is a 1-based position in the query's result order, which has no ORDER BY. With
        // other addresses at _ids 10, 12 and 15 returned in that order, round 2 gives 12.
        String[] selectionArg={ "1", String.valueOf(getActiveAlbumID()) }; //album id
        Cursor c= mDB.rawQuery("SELECT _id FROM Address WHERE "
                +kindOfAddress+"=? AND album_id=?", selectionArg);

        int id= -1;
        int counter= 1;

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        // The loop visits every row even after a match. A round below 1 or above
                        // the row count leaves id at -1.
                        if(counter == round) //If ID was found, then set this to id
                        {
                            id= c.getInt(c.getColumnIndex("_id"));
                        }
                        counter++;
                    }
                    while (c.moveToNext());

                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return id;
    }


    public static void deleteAllAmountPerBook()
    {
        // Every AddressAndAmount row of the active album is deleted by _id. The album id is looked
        // up again inside the loop for each delete.
        String[] selectionArgs={String.valueOf(getActiveAlbumID())};

        Cursor c= mDB.rawQuery("SELECT * FROM AddressAndAmount WHERE album_id=?", selectionArgs);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        mDB.delete("AddressAndAmount", "_id=? AND album_id=?", new String[]
                                {
                                        String.valueOf(id), String.valueOf(getActiveAlbumID())
                                }
                        );
                    }
                    while (c.moveToNext()); //Move to Next record
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by deleteAllAmountPerBook: "+e.toString());
            }
        }
        c.close();
    }



    /**
     * Returns a Map, which contains all ids of the kind (isMainAddress/isOtherAddress)
     * @param kindOfAddress
     * @return
     */
    public static Map getIDsOfAddressesMap(String kindOfAddress)
    {
        // Outer keys are a position starting at 1. Each value holds "id" (the stored id_address)
        // and "amount". For example, two rows give {1: {id, amount}, 2: {id, amount}}.
        Map<Integer, Map<String, Integer>> addressAndAmountMap= new LinkedHashMap<Integer, Map<String, Integer>>();

        String[] selectionArg={ "1", String.valueOf(getActiveAlbumID()) }; //album id
        // kindOfAddress is concatenated as a column name of AddressAndAmount, such as
        // isMainAddress or isOtherAddress, which insertAmountPerBook fills.
        Cursor c= mDB.rawQuery("SELECT * FROM AddressAndAmount WHERE "+kindOfAddress+"=? AND album_id=?", selectionArg);
        int counter= 1;

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        Map<String, Integer> addressAndAmountMapHelper= new LinkedHashMap<String, Integer>();
                        addressAndAmountMapHelper.put("id", c.getInt(c.getColumnIndex("id_address")));
                        addressAndAmountMapHelper.put("amount", c.getInt(c.getColumnIndex("amount")));
                        addressAndAmountMap.put(counter, addressAndAmountMapHelper);
                        counter++;
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getMainAddressMap: "+e.toString());
            }
        }
        c.close();

        return addressAndAmountMap;
    }


    //Need to get Addresses by ID
    public static Map getAddressMapByID(int id)
    {
        // The row must have this _id and also belong to the active album. Otherwise the map stays
        // empty.
        Map<String, String> address= new LinkedHashMap<String, String>();

        String[] selectionArg={ String.valueOf(id), String.valueOf(getActiveAlbumID()) };
        Cursor c= mDB.rawQuery("SELECT * FROM Address WHERE _id=? AND album_id=?", selectionArg);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    address.put("firstname", c.getString(c.getColumnIndex("firstname")) );
                    address.put("lastname", c.getString(c.getColumnIndex("lastname")) );
                    address.put("company", c.getString(c.getColumnIndex("company")) );
                    // Street and number are joined with a space into one "street" value, unlike
                    // the other address maps, which keep streetNumber separate.
                    address.put("street", c.getString(c.getColumnIndex("street")) +" "+
                            c.getString(c.getColumnIndex("streetNumber"))
                    );
                    address.put("zip", c.getString(c.getColumnIndex("zip")) );
                    address.put("city", c.getString(c.getColumnIndex("city")) );
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getAddressMapByID: "+e.toString());
            }
        }
        c.close();

        return address;
    }


    /**
     * Insert a single step with kind and value
     * @param kind (brightness, contrast,...)
     * @param value (position of slider)
     */
    public static void insertEditImageSteps(String kind, int value)
    {
        // Edit steps are global, not album-scoped, and each call appends one row.
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("value", value);

        //Insert EditImageSteps
        mDB.insert("EditImageSteps", null, values);
    }


    /**
     * Returns an EditImageStepObject in a Map for every step changes
     * @return
     */
    public static Map getEditImageSteps()
    {
        // Keys are a position starting at 1 in cursor order. Each value wraps the row's _id, kind
        // and value.
        Map<Integer, EditImageStepObject> steps= new LinkedHashMap<Integer, EditImageStepObject>();
        // There is no ORDER BY, so step order follows whatever order the database returns the rows
        // in.
        Cursor c= mDB.rawQuery("SELECT * FROM EditImageSteps", new String[]{});
        int counter= 1;

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        String kind= c.getString(c.getColumnIndex("kind"));
                        int value= c.getInt(c.getColumnIndex("value"));

                        // The row _id is kept in the object so deleteEditImageSteps can delete
                        // each step by id.
                        EditImageStepObject eiso= new EditImageStepObject(id, kind, value);

                        steps.put(counter, eiso);
                        counter++;
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getEditImageSteps: "+e.toString());
            }
        }
        c.close();

        return steps;
    }


    /**
     * Deletes all stored edit steps
     */
    public static void deleteEditImageSteps()
    {
        // Steps are read first through getEditImageSteps, and each one is then deleted by the id
        // stored in its object.
        Map<Integer, EditImageStepObject> steps= getEditImageSteps();

        // When there are no steps, the method returns without running any delete.
        if( steps == null || steps.isEmpty())
        {
            return;
        }

        int id;
        // A raw Iterator is used, so each element is cast back to EditImageStepObject.
        Iterator it= steps.values().iterator();
        while(it.hasNext())
        {
            EditImageStepObject eiso= (EditImageStepObject) it.next();
            id= eiso.getID();
            mDB.delete("EditImageSteps", "_id=?", new String[]
                    {
                            String.valueOf(id)
                    }
            );
        }
    }


    /**
     * Inserts Timestamp into DB
     * @param timestamp
     */
    public static void insertGalleryCounter(String timestamp)
    {
        // The table is emptied first, so after the insert it holds only this timestamp.
        deleteGalleryCounter();

        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);

        //Insert Timestamp
        mDB.insert("CounterPhotoGallery", null, values);
    }



    public static void deleteGalleryCounter()
    {
        // Reads every row and deletes each by _id, which empties the table.
        Cursor c= mDB.rawQuery("SELECT * FROM CounterPhotoGallery", new String[]{} );

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        mDB.delete("CounterPhotoGallery", "_id=?", new String[]
                                {
                                        String.valueOf(id)
                                }
                        );
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by deleteGalleryCounter: "+e.toString());
            }
        }
        c.close();

    }

    /**
     * If nothing stored, it will give back "000"
     * @return
     */
    public static String getGalleryCounter()
    {
        // The default applies when the table is empty.
        String timestamp= "000"; //what will be returned if the String is empty
        // Sorted by timestamp descending with limit "0,1", so at most one row, the greatest
        // timestamp, is read.
        Cursor c= mDB.query("CounterPhotoGallery",//table name
                new String[] { "timestamp" },//columns
                null, //selection
                null, //selectionArgs
                null,//groupby
                null,//having
                "timestamp DESC",//orderby
                "0,1"//limit
        );

        if (c != null)
        {
            if(c.moveToFirst())
            {
                // do/while(false) runs its body exactly once, so this is a single read of the
                // first row.
                do
                {
                    timestamp= c.getString(c.getColumnIndex("timestamp"));
                }
                while(false);

            }
            c.close();
        }

        return timestamp;
    }


    public static void insertDeviceCode(String timestampCode)
    {
        // A delete with a null where clause removes every row, so the table keeps only the new
        // code.
        mDB.delete("DeviceCode", null, null);

        ContentValues values = new ContentValues();
        values.put("code", timestampCode);

        //Insert Timestamp
        mDB.insert("DeviceCode", null, values);
    }


    public static Boolean isDeviceCodeSet()
    {
        // True when the DeviceCode table has at least one row, whatever its content.
        Boolean isSet= false;
        Cursor c= mDB.query("DeviceCode",//table name
                new String[] { "code" },//columns
                null, //selection
                null, //selectionArgs
                null,//groupby
                null,//having
                "code DESC",//orderby
                "0,1"//limit
        );

        if (c != null && c.moveToFirst())
        {
            isSet= true;

        }
        c.close();

        return isSet;
    }


    /**
     * If no Code is set, it will return "android_0"
     * @return
     */
    public static String getDeviceCode()
    {
        // "android_0" is returned when no code is stored. Otherwise the first row by code DESC is
        // returned.
        String code= "android_0"; //Default
        Cursor c= mDB.query("DeviceCode",//table name
                new String[] { "code" },//columns
                null, //selection
                null, //selectionArgs
                null,//groupby
                null,//having
                "code DESC",//orderby
                "0,1"//limit
        );

        if (c != null && c.moveToFirst() )
        {
            code= c.getString(c.getColumnIndex("code"));
        }
        c.close();
        return code;
    }


    /**
     * Stores a JSONObject as String into the database
     * @param json
     */
    public static void insertJSONForProject(String json)
    {
        // The table is emptied first, so after the insert it holds this one string. The text is
        // stored as given, without being parsed.
        deleteJSONForProject();

        ContentValues values = new ContentValues();
        values.put("json", json);

        //Insert JSON
        mDB.insert("Project_json", null, values);
    }


    public static void deleteJSONForProject()
    {
        // Every row is read and deleted by _id, leaving the table empty.
        Cursor c= mDB.rawQuery("SELECT * FROM Project_json", new String[]{} );

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    do
                    {
                        int id= c.getInt(c.getColumnIndex("_id"));
                        mDB.delete("Project_json", "_id=?", new String[]
                                {
                                        String.valueOf(id)
                                }
                        );
                    }
                    while (c.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by deleteJSONForProject: "+e.toString());
            }
        }
        c.close();

    }


    public static JSONObject getJSONForProject()
    {
        // An empty JSONObject is returned when the table is empty or when the stored text cannot
        // be parsed.
        JSONObject json= new JSONObject();
        Cursor c= mDB.rawQuery("SELECT * FROM Project_json", new String[]{} );

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    try
                    {
                        // Only the first row is parsed. A JSONException or any other failure here
                        // is logged, and json stays the empty object.
                        json= new JSONObject(c.getString(c.getColumnIndex("json")));
                    }
                    catch (JSONException e)
                    {
                        Log.e("DAOLayer", "JSONException: "+e.toString());
                    }
                    catch (Exception e)
                    {
                        Log.e("DAOLayer", "Exception: "+e.toString());
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("DAOLayer", "Error by getAddressMapByID: "+e.toString());
            }
        }
        c.close();

        return json;
    }
}
