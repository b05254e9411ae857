package ellanix.automate_tv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

/**
 * Each list is one comma-separated string stored under its key in a private preferences file.
 */
public class SharedPreference {
    //Stores lists as comma separated strings in Shared Preferences

    public final static String PREFERENCE_NAME = "PREFERENCE_DATA";
    private final SharedPreferences prefs;
    public SharedPreference(Context context)
    {
        prefs = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
    }

    //You pass this the string of the package you wanna add to favorites
    public boolean addFavouriteItem(String item, String Key) {
        String list = getStringFromPreferences(null, Key);
        if (list != null) {
            list = list + "," + item;
        }else{
            list = item;
        }
        list = tidyString(list);
        return putStringInPreferences(list,Key);
    }
    /**
     * Makes one replace pass, so "a,,,b" becomes "a,,b". Then one leading and one trailing comma
     * are removed. A null str throws.
     */
    public static String tidyString(String str) {
        str = str.replace(",,", ",");
        if (str.startsWith(",")) {         //just in case the string starts with a comma
            str = str.substring(1);
        }
        if (str.endsWith(",")) {           //just in case the string ends with a comma
            int len = str.length();
            str = str.substring(0, len-1); //chop off the last char and return
        }
        return str;
    }
    /**
     * "a,b,c" minus "c" becomes "a,b,", which is tidied to "a,b". If the key was never set, null
     * is written and the key is removed.
     */
    public boolean removeFavouriteItem(String item, String Key){
        String list = getStringFromPreferences(null, Key);
        if (list != null) {
            list = list.replaceAll("(?<=^|,)" + Pattern.quote(item) + ",", "");   //whole entries only
            if(list.equals(item) || list.endsWith(","+item)){         //just in case the item was the last item:
                int len = list.length();
                list = list.substring(0, len-(item.length()));      //char off the item name from the end and return
            }
            list = tidyString(list);
        }
        return putStringInPreferences(list,Key);
    }
    /**
     * Returns null when the key is unset. After clearList, the stored "" splits to a single empty
     * entry.
     */
    public String[] getFavouriteList(String List) {
        return convertStringToArray(getStringFromPreferences(null, List));
    }
    public String getString(String Key) {
        return getStringFromPreferences(null, Key);
    }

    public int getInt(String Key) {
        return getIntFromPreferences(0, Key);
    }

    /**
     * commit writes synchronously. true is returned whatever commit reports.
     */
    public boolean putStringInPreferences(String str, String key)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, str);
        editor.commit();
        return true;
    }

    public boolean putIntInPreferences(int i, String key)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, i);
        editor.commit();
        return true;
    }

    private String getStringFromPreferences(String defValue,String key)
    {
        return prefs.getString(key, defValue);
    }

    private int getIntFromPreferences(int defValue,String key)
    {
        return prefs.getInt(key, defValue);
    }

    private static String[] convertStringToArray(String str){
        String[] arr = null; // Split by comma
        if (str != null) {
            arr = str.split(",");
        }
        return arr;
    }

    //Method to empty a single list
    public void clearList(String FileName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FileName,"");
        editor.commit();
    }

    //Method to remove a single entry
    public void removeItem(String FileName_itemToRemove) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(FileName_itemToRemove);
        editor.commit();
    }

    //Method to clear ALL the data
    public void clearAllLists() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

}
