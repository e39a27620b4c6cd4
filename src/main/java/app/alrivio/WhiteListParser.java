package app.alrivio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the compatibility XML from the romupdate provider and keeps the enable state and top
 * package list in static fields shared by all callers.
 */
public abstract class WhiteListParser {
  private static String tag = "ParseXML";
  
  private static String enableState = "off";
  
  private static ArrayList topPackageList = new ArrayList();
  
  private static final Uri providerUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
  
  public static String readWhiteListXml(Context paramContext) {
    String[] arrayOfString = { "version", "xml" };
    if (paramContext == null)
      return null; 
    Cursor cursor = null;
    String str1 = null;
    try {
      // Only the first row is read. The result is null when there is no row or the query fails,
      // and the cursor is closed in every case.
      cursor = paramContext.getContentResolver().query(providerUri, arrayOfString, "filtername=\"app_compatibility_alrivio_config\"", null, null);
      if (cursor != null && cursor.getCount() > 0) {
        int i = cursor.getColumnIndex("version");
        int j = cursor.getColumnIndex("xml");
        cursor.moveToNext();
        int k = cursor.getInt(i);
        str1 = cursor.getString(j);
        AlriVioLog.debugTagged(tag, "AlriVio RUS updated, version = " + k);
      } 
    } catch (Exception exception) {
      AlriVioLog.errorTagged(tag, "We can not get white list data from provider, because of " + exception);
    } finally {
      if (cursor != null)
        cursor.close(); 
    } 
    return str1;
  }
  
  public static ArrayList getTopPackageList() {
    // This returns null unless the last parsed enable attribute was "on". It returns the shared
    // list itself.
    if (!isEnabled())
      return null; 
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("TopPackageList = ");
    stringBuilder.append(topPackageList);
    AlriVioLog.debugTagged(tag, stringBuilder.toString());
    return topPackageList;
  }
  
  public static boolean parseWhiteList(String paramString) {
    if (paramString == null) {
      Log.e(tag, "content is null");
      return false;
    } 
    ArrayList arrayList = null;
    StringReader stringReader = null;
    try {
      XmlPullParser xmlPullParser = Xml.newPullParser();
      stringReader = new StringReader(paramString);
      xmlPullParser.setInput(stringReader);
      int i = xmlPullParser.getEventType();
      // 1 = END_DOCUMENT, 2 = START_TAG, 3 = END_TAG
      while (i != 1) {
        // Each compatibilitySort start tag begins a fresh list and overwrites enableState. At its
        // end tag the list replaces topPackageList only if it is non-empty, so an empty section
        // keeps the previous list.
        if (i != 2) {
          if (i == 3 && "compatibilitySort".equals(xmlPullParser.getName()) && !arrayList.isEmpty())
            topPackageList = arrayList; 
        } else if ("compatibilitySort".equals(xmlPullParser.getName())) {
          arrayList = new ArrayList();
          enableState = xmlPullParser.getAttributeValue(null, "enable");
        } else if ("packageName".equals(xmlPullParser.getName())) {
          // packageName tags before any compatibilitySort are ignored, and duplicate names are
          // kept once.
          String str1 = xmlPullParser.getAttributeValue(null, "name");
          if (arrayList != null && !arrayList.contains(str1))
            arrayList.add(str1); 
        } 
        i = xmlPullParser.next();
      } 
      // The method returns true even when the XML contained no compatibilitySort section.
      return true;
    } catch (XmlPullParserException xmlPullParserException) {
      Log.e(tag, "XmlPullParserException");
      return false;
    } catch (IOException iOException) {
      Log.e(tag, "IOException");
      return false;
    } finally {
      if (stringReader != null)
        try {
          stringReader.close();
        } catch (Exception iOException1) {
          Log.e(tag, "ot execption close permReader.");
        }  
    } 
  }
  
  public static boolean isEnabled() {
    // The match is exact and case-sensitive. Before any parse the state is "off"; a section
    // without the enable attribute counts as off.
    return "on".equals(enableState);
  }
}
