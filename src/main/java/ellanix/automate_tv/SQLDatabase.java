/*
 * Stores the app's rows and tiles in a two-table SQLite database and offers create, read, update
 * and delete helpers over them. All instances share one static connection, opened through the
 * inner open helper, which builds the schema on first use. A row record points at a tile through
 * its tbltile column, and that tile supplies the row's name and image. Ordinary tiles point back
 * at their row through their tblrow column, while a row's own tile carries -1 there. Writes run
 * between StartTransaction and EndTransaction, and most reads catch errors and fall back to a
 * fixed default.
 */
package ellanix.automate_tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

public class SQLDatabase {

    //Declare the object that does all the work:
    private static volatile SQLDatabase single_db_instance;        //SQLite
    /**
     * Static, so the connection opened by the first constructor call is reused by every later
     * instance; the constructor only opens it while it is still null.
     */
    private static volatile SQLiteDatabase database;                 //SQLite

    private static final String DATABASE_NAME = "ellanix_automate_tv.db";
    /**
     * Passed to the open helper; raising it makes the helper call onUpgrade on devices that hold a
     * file with a lower version.
     */
    private static final int DATABASE_VERSION = 1;

    //Table names
    private static final String TABLE1 = "tblrow";
    private static final String TABLE2 = "tbltile";
    private static final String TBLROW = "tblrow";
    private static final String TBLTILE = "tbltile";



    //Columns...
    private static final String ID = "_id";
    private static final String NAME = "Name";
    private static final String WHEN_X = "When_X";  //when the tile launch what happens?
    private static final String WHEN_X_DETS = "When_X_Dets";  //which button or box is active?
    private static final String WHEN_X_DETS_2 = "When_X_Dets_2";
    private static final String ACTION = "Action_";
    private static final String ACTION_VALUE = "Action_Value";
    private static final String ACTION_VALUE_DETS = "Action_Value_Dets";
    private static final String VALUE = "value";
    /**
     * The constant's name differs from its column name: CreateTile writes its WidgetSource
     * parameter into this ImageResourceID column.
     */
    private static final String TILE_TYPE = "ImageResourceID";
    private static final String PARAM = "param";
    private static final String DIMENSIONS = "dimensions";


    private static final String OTHER = "Other";
    private static final String OTHER2 = "Other2";
    private static final String OTHERINT = "OtherInt";


    private static final String NA_CHANNELID = "ChannelID";        //the channel to tune to
    private static final String NA_ONCLICKACTION = "OnClickAction";
    private static final String NA_ROWHEIGHT = "RowHeight";        //an integer of the DP to set the row to
    private static final String NA_ROWSPACING = "RowSpacing";        //an integer of the DP to set the row spacing to

    private static final String NA_HIDECHANNELLOGO = "HideChannelLogo";    //If Channel Logo Is Shown or HIDDEN
    private static final String NA_CENTERROW = "CenterRow";            //If row is centered to the screen or not

    private static final String NA_CUSTOMCOLOR = "CustomColor";
    private static final String NA_CONTENTURI = "ContentUri";

    private static final String NA_IMAGETYPE = "ImageType";
    private static final String NA_IMAGESRC = "ImageSource";
    private static final String NA_IMAGERESOURCENAME = "ImageResourceName";


    private static final String NA_REQUIREPIN = "RequirePIN";        //The Tile requires password before launching
    private static final String ROWORDER = "RowOrder";        //The Order of the row in the app
    private static final String TILEORDER = "TileOrder";    //The Order of the Tile in the app

    /**
     * Builds a helper on each call but asks it for a writable database only while the shared
     * connection is null, so later calls leave the open connection untouched. A SQLException is
     * logged and shown as a short toast, and database stays null.
     */
    public SQLDatabase(Context context) {
        try {
            DatabaseOpenHelper dbOpenHelper = new DatabaseOpenHelper(context);
            if (database == null) {
                database = dbOpenHelper.getWritableDatabase();
            }
        } catch (SQLException e) {
            Log.d("DXITag", "200: " + e);
            Toast.makeText(context, "Something went wrong with the database", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return that same instance
     * and ignore the context passed in.
     */
    public static SQLDatabase getInstance(Context context) {
        if (single_db_instance == null) {
            single_db_instance = new SQLDatabase(context);
        }
        return single_db_instance;
    }

    /**
     * Must be paired with EndTransaction on the same thread.
     */
    private void StartTransaction(){
        database.beginTransaction();
    }

    /**
     * Marks the work successful before ending it, so everything since the matching
     * StartTransaction is committed together.
     */
    private void EndTransaction(){
        database.setTransactionSuccessful();
        database.endTransaction();
    }


    /**
     * Creates a row in two steps: first its tile, which holds the row's name, image source and
     * colour, then the tblrow record that points at that tile. The Other2 argument goes to the
     * row's Other column, ChannelID starts empty, and the layout values go to the row record only.
     */
    public void CreateRow(String tileName,String tileImageType,String tileImageSrc,String tileWidgetSrc,String ImageResourceName,int CustomColor, String Other2, String onClickAction, int RowHeight, int RowSpacing, String CenterRowIfPossible, int HideChannelLogo, int RowOrder, Context context)
    {
        try {
            StartTransaction();
            // rowID -1 keeps this tile out of every real row's tile list; its TileOrder is counted
            // among the other -1 tiles, its dimensions are fixed to square, and PIN and OtherInt
            // are set to 0.
            CreateTile(-1,tileName,null,null,tileImageType,tileImageSrc,tileWidgetSrc,ImageResourceName,CustomColor,"square",0,0,context);
            EndTransaction();

            StartTransaction();
            // New records normally get an _id above the current largest, so the highest _id among
            // -1 tiles is the tile inserted just above. Example: if earlier row tiles have ids 3
            // and 7 and the new one got 12, this returns 12.
            SQLiteStatement q = database.compileStatement("SELECT MAX(_id) FROM tbltile WHERE tblrow = -1;");
            int LatestInsertedTileID = (int)q.simpleQueryForLong();
            q.close();

            ContentValues val = new ContentValues();
            // Link from the row to its name tile; deleteRow and getRowName follow it back through
            // getTileIdForRow.
            val.put("tbltile",LatestInsertedTileID);

            val.put("Other",Other2);
            val.put("OnClickAction",onClickAction);
            val.put("ChannelID","");
            val.put("RowHeight",RowHeight);
            val.put("RowSpacing",RowSpacing);
            val.put("CenterRow",CenterRowIfPossible);
            val.put("HideChannelLogo",HideChannelLogo);
            val.put("RowOrder",RowOrder);
            database.insert(TBLROW,null,val);
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","201: "+e);
        }
    }

    /**
     * Removes a row's tiles, its name tile and the row record inside one transaction, so the three
     * deletes commit together.
     */
    public void deleteRow(int row_id){
        try {
            StartTransaction();
            //Delete tiles on the row:
            database.execSQL("DELETE FROM "+TBLTILE+" WHERE "+TBLROW+" = "+row_id);
            //Delete the tile for the row:
            database.execSQL("DELETE FROM "+TBLTILE+" WHERE "+ID+" = "+getTileIdForRow(row_id));
            //Delete the row:
            database.execSQL("DELETE FROM "+TBLROW+" WHERE "+ID+" = "+row_id);
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","202: "+e);
            // Roll back, so the failed delete does not leave the transaction open.
            if (database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    /**
     * Counts tiles whose tblrow equals row_id inside a non-exclusive transaction and returns 0 if
     * the query fails; passing -1 counts the name tiles of all rows.
     */
    public Long getNumberOfTilesOnRow(int row_id) {
        long count = 0;
        try {
            database.beginTransactionNonExclusive();
            SQLiteStatement q = database.compileStatement("SELECT count(*) FROM tbltile WHERE "+TBLROW+" = " + row_id + ";");
            count = q.simpleQueryForLong();
            q.close();
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            Log.d("DXITag", "204: " + e);
        }
        return count;
    }

    /**
     * Returns one more than the largest order value: value 1 reads RowOrder across all rows and
     * ignores row_id, and any other value reads TileOrder among the tiles of row_id. Example:
     * tiles on row 4 with TileOrder 1, 2 and 5 give 6. If the query throws, l stays 0 and the
     * result is 1.
     */
    public long getHighestRowOrderValuePLUS1(int value, int row_id) {
        long l = 0;
        try {
            database.beginTransaction();
            SQLiteStatement q;
            if (value == 1) {
                q = database.compileStatement("SELECT MAX("+ROWORDER+") FROM tblrow;");
            }
            else {
                q = database.compileStatement("SELECT MAX("+TILEORDER+") FROM tbltile WHERE "+TBLROW+" = " + row_id + ";");
            }
            l = q.simpleQueryForLong();
            q.close();
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch (Exception e)  {
            Log.d("DXITag", "206: " + e);
        }
        return l + 1;
    }

    /**
     * Largest tile _id across the whole table, or 0 if the query throws.
     */
    public long getHighestTileIDInDB() {
        long l = 0;
        try {
            StartTransaction();
            SQLiteStatement q = database.compileStatement("SELECT MAX("+ID+") FROM tbltile;");
            l = q.simpleQueryForLong();
            q.close();
            EndTransaction();
        }
        catch (Exception e)  {
            Log.d("DXITag", "207: " + e);
        }
        return l;
    }

    /**
     * Inserts one tile owned by rowID and places it after that row's existing tiles through
     * getHighestRowOrderValuePLUS1. The parameters do not all land in columns of the same name:
     * when_x goes to Other, when_x_dets to Other2 and WidgetSource to ImageResourceID. When_X and
     * the Action columns are left NULL until the update methods below fill them.
     */
    public void CreateTile(int rowID,String name,String when_x,String when_x_dets,String ImageType,String ImageSrc,String WidgetSource,String ImageResourceName,int customColor, String Dimensions, int RequirePIN, int OtherInt,Context context) {
        try {
            StartTransaction();

            ContentValues val = new ContentValues();
            val.put(NAME, name);
            val.put(OTHER, when_x);
            val.put(OTHER2, when_x_dets);
            val.put(NA_IMAGETYPE, ImageType);
            val.put(NA_IMAGESRC, ImageSrc);
            val.put(TILE_TYPE ,WidgetSource);
            val.put(NA_IMAGERESOURCENAME ,ImageResourceName);
            val.put(NA_CUSTOMCOLOR, customColor);
            val.put(DIMENSIONS, Dimensions);
            val.put(TBLROW, rowID);

            // Runs while this method's transaction is open, so the order lookup and the insert
            // share one nested transaction; when CreateRow calls this, it also sits inside
            // CreateRow's transaction.
            val.put(TILEORDER, getHighestRowOrderValuePLUS1(2, rowID)); //Set the TileOrder for the latest item

            val.put(NA_REQUIREPIN, RequirePIN);
            val.put(OTHERINT, OtherInt);

            database.insert(TBLTILE, null, val);

            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","208: "+e);
        }

    }


    /**
     * Returns the highest _id of tbltile when tableName is exactly tbltile, and of tblrow for any
     * other name. It returns 0 when the table is empty or the query throws. The loop body returns
     * on the first row, after closing the cursor.
     */
    public int getLastInsertedID(String tableName){
        try {
            Cursor c;
            if (tableName.equals("tbltile")) {
                c = database.rawQuery("SELECT _id FROM tbltile ORDER BY _id DESC LIMIT 1", null);
            } else {
                c = database.rawQuery("SELECT _id FROM tblrow ORDER BY _id DESC LIMIT 1", null);
            }
            while (c.moveToNext()) {
                int id = c.getInt(0);
                c.close();
                return id;
            }
            c.close();
        }
        catch (Exception e)  {

        }
        return 0;
    }

    /**
     * Renames one tile by its id using bound arguments; to rename a row, pass the id returned by
     * getTileIdForRow.
     */
    public void UpdateTileName(int id_of_tile, String tileName) {
        try {
            StartTransaction();
            //Then update the tile's name:
            database.execSQL("UPDATE "+TBLTILE+" SET "+NAME+" = ? WHERE "+ID+" = ?;", new Object[]{tileName, id_of_tile});
            EndTransaction();
        }
        catch (Exception e)  {
            Log.d("DXITag","209: "+e);
        }
    }



    /**
     * Returns a cursor of _id values: all rows ordered by RowOrder, or the tiles of rowId ordered
     * by TileOrder, with rowId ignored for tblrow. It returns null for any other table name or
     * when the query throws; the caller must close a non-null cursor.
     */
    public Cursor getValues(String tableName, int rowId) {
        Cursor c = null;
        try {
            if (tableName.equals(TBLROW)) {
                c = database.rawQuery("SELECT "+ID+" FROM "+TBLROW+" ORDER BY "+ROWORDER+" ASC", null);
            }
            else if (tableName.equals(TBLTILE)) {
                c = database.rawQuery("SELECT "+ID+" FROM tbltile WHERE "+TBLROW+" = " + rowId + " ORDER BY "+TILEORDER+" ASC", null);
            }
        }
        catch (Exception e)  {
        }
        return c;
    }

    /**
     * Lists the When_X_Dets value of each tile whose When_X text matches the press type;
     * consumeClicks instead selects tiles whose When_X_Dets_2 is '1'. It returns null for any
     * other type or on error.
     */
    public Cursor getMappedButtons(String buttonPressType) {
        Cursor c = null;
        try {
            if (buttonPressType.equals("single")) {
                c = database.rawQuery("SELECT When_X_Dets FROM tbltile WHERE When_X = 'button is pressed'", null);
            }
            else if (buttonPressType.equals("double")) {
                c = database.rawQuery("SELECT When_X_Dets FROM tbltile WHERE When_X = 'button is double pressed'", null);
            }
            else if (buttonPressType.equals("long")) {
                c = database.rawQuery("SELECT When_X_Dets FROM tbltile WHERE When_X = 'button is long pressed'", null);
            }
            else if (buttonPressType.equals("consumeClicks")) {
                c = database.rawQuery("SELECT When_X_Dets FROM tbltile WHERE When_X_Dets_2 = '1'", null);
            }
        }
        catch (Exception e)  {
        }
        return c;
    }

    /**
     * Finds tiles with the given press type whose When_X_Dets equals PackageName, and returns each
     * as one text column that joins Action_, Action_Value and When_X_Dets_2 with commas, with NULL
     * becoming empty. Example: Action_ 'open', Action_Value NULL and When_X_Dets_2 '1' give
     * 'open,,1'. launchApps selects tiles whose When_X is device is booted and ignores
     * PackageName. It returns null for other options or on error.
     */
    public Cursor get__Action_PackageNameORtileName_OverrideButton(String PackageName, String OPTION) {
        Cursor c = null;
        try {
            if (OPTION.equals("single")) {
                c = database.rawQuery("SELECT IFNULL(Action_,'') || ',' || IFNULL(Action_Value,'') || ',' || IFNULL(When_X_Dets_2,'') FROM tbltile WHERE When_X = 'button is pressed' AND When_X_Dets = ?", new String[]{String.valueOf(PackageName)});
            }
            else if (OPTION.equals("double")) {
                c = database.rawQuery("SELECT IFNULL(Action_,'') || ',' || IFNULL(Action_Value,'') || ',' || IFNULL(When_X_Dets_2,'') FROM tbltile WHERE When_X = 'button is double pressed' AND When_X_Dets = ?", new String[]{String.valueOf(PackageName)});
            }
            else if (OPTION.equals("long")) {
                c = database.rawQuery("SELECT IFNULL(Action_,'') || ',' || IFNULL(Action_Value,'') || ',' || IFNULL(When_X_Dets_2,'') FROM tbltile WHERE When_X = 'button is long pressed' AND When_X_Dets = ?", new String[]{String.valueOf(PackageName)});
            }
            else if (OPTION.equals("launchApps")) {
                c = database.rawQuery("SELECT IFNULL(Action_,'') || ',' || IFNULL(Action_Value,'') || ',' || IFNULL(When_X_Dets_2,'') FROM tbltile WHERE When_X = 'device is booted'", null);
            }
        }
        catch (Exception e)  {
        }
        return c;
    }

    /**
     * Reads the name-tile id stored on the row. There is no catch here: simpleQueryForLong throws
     * SQLiteDoneException when the row does not exist, and deleteRow and getRowName catch that.
     */
    public int getTileIdForRow(int rowId){
        try (SQLiteStatement stmnt = database.compileStatement("SELECT tbltile FROM tblrow WHERE "+ID+" = " + rowId + ";")) {
            return (int) stmnt.simpleQueryForLong();
        }
    }

    /**
     * Returns the _id from the first result row among the tiles owned by rowId, and throws
     * SQLiteDoneException when that row has no tiles.
     */
    public int getTileIDForEvent(int rowId){
        try (SQLiteStatement stmnt = database.compileStatement("SELECT _id FROM tbltile WHERE "+TBLROW+" = " + rowId + ";")) {
            return (int) stmnt.simpleQueryForLong();
        }
    }

    /**
     * Resolves the row's name tile first and then reads that tile's Name; returns an empty string
     * when either lookup finds nothing or throws.
     */
    public String getRowName(int row_id){
        try (Cursor c = database.rawQuery("SELECT "+NAME+" FROM tbltile WHERE "+ID+" = " + getTileIdForRow(row_id), null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch (Exception e)  {

        }
        return "";
    }

    /**
     * Returns the first matching RowHeight, or 210 when the row is missing or the query fails.
     */
    public int getRowHeight(int row_id){
        try (Cursor c = database.rawQuery("SELECT "+NA_ROWHEIGHT+" FROM tblrow WHERE "+ID+" = " + row_id, null)) {
            while (c.moveToNext()) {
                return c.getInt(0);
            }
        }
        catch (Exception e)  {
        }
        return 210;
    }

    /**
     * RowSpacing of the row, or 0 when the row is missing or the query fails.
     */
    public int getRowSpacing(int row_id){
        try (Cursor c = database.rawQuery("SELECT "+NA_ROWSPACING+" FROM tblrow WHERE "+ID+" = " + row_id, null)) {
            while (c.moveToNext()) {
                return c.getInt(0);
            }
        }
        catch (Exception e)  {
        }
        return 0;
    }

    /**
     * CenterRow text as CreateRow stored it, with Left as the fallback when the row is missing or
     * the query fails.
     */
    public String getIsRowCentered(int row_id){
        try (Cursor c = database.rawQuery("SELECT "+NA_CENTERROW+" FROM tblrow WHERE "+ID+" = " + row_id, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch (Exception e)  {
        }
        return "Left";
    }

    /**
     * HideChannelLogo flag of the row, or 0 when the row is missing or the query fails.
     */
    public int getIsChannelLogoHidden(int row_id){
        try (Cursor c = database.rawQuery("SELECT "+NA_HIDECHANNELLOGO+" FROM tblrow WHERE "+ID+" = " + row_id, null)) {
            while (c.moveToNext()) {
                return c.getInt(0);
            }
        }
        catch (Exception e)  {
        }
        return 0;
    }

    /**
     * Finds the tallest RowHeight across all rows by sorting in descending order and taking one
     * record; returns 210 when there are no rows or the query fails.
     */
    public int getBiggestRowHeight(){
        try (Cursor c = database.rawQuery("SELECT "+NA_ROWHEIGHT+" FROM tblrow ORDER BY "+NA_ROWHEIGHT+" DESC LIMIT 1", null)) {
            while (c.moveToNext()) {
                return c.getInt(0);
            }
        }
        catch (Exception e)  {
        }
        return 210;
    }


    /**
     * ImageType of one tile by _id, or an empty string when no tile matches or the query throws.
     */
    public String getImageType(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+NA_IMAGETYPE+" FROM tbltile WHERE "+ID+" = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch (Exception e)  {
        }
        return "";
    }

    /**
     * Reads the ImageSource column, which CreateTile fills from its ImageSrc argument.
     */
    public String getImageOrWidgetSrc(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+NA_IMAGESRC+" FROM tbltile WHERE "+ID+" = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch (Exception e)  {
        }
        return "";
    }

    /**
     * Reads Other, where CreateTile stores its when_x argument.
     */
    public String getTileOther(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+OTHER+" FROM tbltile WHERE "+ID+" = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    /**
     * Sets When_X, the trigger text that getMappedButtons and
     * get__Action_PackageNameORtileName_OverrideButton compare against fixed phrases.
     */
    public void updateWhenButtonPressed_DeviceBooted_ETC(int id_of_tile, String this_whenWhatHappened) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+WHEN_X+"= ? WHERE "+ID+" = ?;", new Object[]{this_whenWhatHappened, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Sets When_X_Dets, which is compared with PackageName in
     * get__Action_PackageNameORtileName_OverrideButton and listed by getMappedButtons.
     */
    public void update__buttonID__packageName(int id_of_tile, String this_whichButton) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+WHEN_X_DETS+"= ? WHERE "+ID+" = ?;", new Object[]{this_whichButton, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Sets When_X_Dets_2; the value '1' is what getMappedButtons selects for consumeClicks, and
     * the value also forms the third field of the joined action text.
     */
    public void update__OverrideButtonPress(int id_of_tile, String this_buttonPress) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+WHEN_X_DETS_2+"= ? WHERE "+ID+" = ?;", new Object[]{this_buttonPress, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Sets Action_, the first field of the comma-joined text built by
     * get__Action_PackageNameORtileName_OverrideButton.
     */
    public void updateAction(int id_of_tile, String action) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+ACTION+"= ? WHERE "+ID+" = ?;", new Object[]{action, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Sets Action_Value, the second field of that comma-joined text.
     */
    public void updateAction_Value(int id_of_tile, String packageNameORTileName ) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+ACTION_VALUE+"= ? WHERE "+ID+" = ?;", new Object[]{packageNameORTileName, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Sets Action_Value_Dets, which the joined query does not include; it is read back through
     * getActionValueDets__DATA_packageLabel.
     */
    public void updateAction_Value_Dets(int id_of_tile, String packageLabel ) {
        try {
            StartTransaction();
            database.execSQL("UPDATE "+TBLTILE+" SET "+ACTION_VALUE_DETS+"= ? WHERE "+ID+" = ?;", new Object[]{packageLabel, id_of_tile});
            EndTransaction();
        }
        catch(Exception e)  {
            Log.d("DXITag","234: "+e);
        }
    }

    /**
     * Each getter from here on reads one column of one tile by _id and returns the first value, or
     * an empty string when no tile matches or the query throws.
     */
    public String getWhen_X__DATA_whenWhatHappens(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+WHEN_X+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    public String getWhen_X_Dets__DATA_whichButton(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+WHEN_X_DETS+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    /**
     * Returns the value written by update__OverrideButtonPress.
     */
    public String getWhen_X_Dets_2__DATA_overrideButton(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+WHEN_X_DETS_2+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    public String getAction__DATA_whatAction(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+ACTION+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    public String getActionValue__DATA_packageNameORtileName(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+ACTION_VALUE+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }

    /**
     * Returns the value written by updateAction_Value_Dets.
     */
    public String getActionValueDets__DATA_packageLabel(int id_of_tile){
        try (Cursor c = database.rawQuery("SELECT "+ACTION_VALUE_DETS+" FROM tbltile WHERE _id = " + id_of_tile, null)) {
            while (c.moveToNext()) {
                return c.getString(0);
            }
        }
        catch(Exception e)  {
        }
        return "";
    }






    public String getDatabaseName(){
        return DATABASE_NAME;
    }


    /**
     * Builds the two tables the first time the file is opened. tblrow holds layout settings, order
     * and the link to its name tile, and tbltile holds display data, trigger and action text, its
     * owning row and its order.
     */
    private class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper (Context context)
        {
            super(context,DATABASE_NAME,null,DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // In this table the tbltile column stores the _id of the tile that names the row.
            String query1 = "CREATE TABLE IF NOT EXISTS "+ TBLROW +"("+
                    ID + " INTEGER PRIMARY KEY, "+
                    TBLTILE +" INTEGER, "+
                    OTHER +" TEXT, "+
                    OTHERINT +" INTEGER, "+
                    NA_ONCLICKACTION +" TEXT, "+
                    NA_CHANNELID +" TEXT, "+
                    NA_ROWHEIGHT +" INTEGER, "+
                    NA_ROWSPACING +" INTEGER, "+
                    NA_CENTERROW +" TEXT, "+
                    NA_HIDECHANNELLOGO +" INTEGER, "+
                    ROWORDER + " INTEGER )";
            // IF NOT EXISTS lets onUpgrade run this again without failing on tables that already
            // exist.
            db.execSQL(query1);

            // In this table the tblrow column stores the owning row's _id, or -1 for a row's name
            // tile.
            String query2 = "CREATE TABLE IF NOT EXISTS "+ TBLTILE +"("+
                    ID + " INTEGER PRIMARY KEY, "+
                    NAME + " TEXT, "+
                    WHEN_X + " TEXT, "+
                    WHEN_X_DETS + " TEXT, "+
                    WHEN_X_DETS_2 + " TEXT, "+
                    ACTION + " TEXT, "+
                    ACTION_VALUE + " TEXT, "+
                    ACTION_VALUE_DETS + " TEXT, "+
                    OTHER +" TEXT, "+
                    OTHER2 +" TEXT, "+
                    OTHERINT +" INTEGER, "+
                    NA_IMAGETYPE + " TEXT, "+
                    NA_IMAGESRC + " TEXT, "+
                    TILE_TYPE + " TEXT, "+
                    NA_IMAGERESOURCENAME + " TEXT, "+

                    NA_CUSTOMCOLOR + " INTEGER, "+
                    NA_CONTENTURI + " TEXT, "+
                    DIMENSIONS + " TEXT, "+
                    TBLROW + " INTEGER, "+
                    TILEORDER + " INTEGER, "+
                    NA_REQUIREPIN + " INTEGER )";
            db.execSQL(query2);

        }

        /**
         * Runs only when DATABASE_VERSION goes above the version stored on the device. It calls
         * onCreate, which keeps the existing tables and creates only missing ones.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }



}
