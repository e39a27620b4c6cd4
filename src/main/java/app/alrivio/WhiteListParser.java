/*
 * Loads a package ordering config from a separate update provider and keeps the parsed result in
 * shared static state. readWhiteListXml fetches the raw XML, and parseWhiteList then collects
 * package names from a compatibilitySort section and records its enable attribute.
 * getTopPackageList and isEnabled read that state afterwards. The list is replaced only when a
 * section closes with at least one name, while the enable state changes as soon as a section
 * opens.
 */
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

public abstract class WhiteListParser {
  private static String tag = "ParseXML";
  
  private static String enableState = "off";
  
  /**
   * Starts empty and is replaced whole by parseWhiteList, never appended to.
   */
  private static ArrayList topPackageList = new ArrayList();
  
  private static final Uri providerUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
  
  public static String readWhiteListXml(Context context) {
    String[] projection = { "version", "xml" };
    if (context == null)
      return null; 
    Cursor cursor = null;
    String xml = null;
    try {
      cursor = context.getContentResolver().query(providerUri, projection, "filtername=\"app_compatibility_alrivio_config\"", null, null);
      // A null or empty cursor leaves xml null, the same result as a failed query.
      if (cursor != null && cursor.getCount() > 0) {
        int versionIndex = cursor.getColumnIndex("version");
        int xmlIndex = cursor.getColumnIndex("xml");
        // Moves to the first row; any further matching rows are ignored.
        cursor.moveToNext();
        int version = cursor.getInt(versionIndex);
        xml = cursor.getString(xmlIndex);
        AlriVioLog.debugTagged(tag, "AlriVio RUS updated, version = " + version);
      } 
    } catch (Exception exception) {
      AlriVioLog.errorTagged(tag, "We can not get white list data from provider, because of " + exception);
    } finally {
      if (cursor != null)
        cursor.close(); 
    } 
    return xml;
  }
  
  public static ArrayList getTopPackageList() {
    // Returns null while disabled, even if a list was parsed earlier.
    if (!isEnabled())
      return null; 
    AlriVioLog.debugTagged(tag, "TopPackageList = " + topPackageList);
    return topPackageList;
  }
  
  public static boolean parseWhiteList(String content) {
    if (content == null) {
      Log.e(tag, "content is null");
      return false;
    } 
    ArrayList packageList = null;
    StringReader stringReader = null;
    try {
      XmlPullParser xmlPullParser = Xml.newPullParser();
      stringReader = new StringReader(content);
      xmlPullParser.setInput(stringReader);
      int eventType = xmlPullParser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType != XmlPullParser.START_TAG) {
          // The list is published at the section's end tag, and only if it holds at least one
          // name, so an empty section keeps the previous list.
          if (eventType == XmlPullParser.END_TAG && "compatibilitySort".equals(xmlPullParser.getName()) && !packageList.isEmpty())
            topPackageList = packageList; 
        } else if ("compatibilitySort".equals(xmlPullParser.getName())) {
          packageList = new ArrayList();
          // Set when the section opens, so it takes effect even if the list is then empty or
          // parsing fails later.
          enableState = xmlPullParser.getAttributeValue(null, "enable");
        } else if ("packageName".equals(xmlPullParser.getName())) {
          String name = xmlPullParser.getAttributeValue(null, "name");
          // Names outside a section are ignored, and a duplicate name is kept once, in first-seen
          // order.
          if (packageList != null && !packageList.contains(name))
            packageList.add(name); 
        } 
        eventType = xmlPullParser.next();
      } 
      // True means the document was read to its end, not that a list was found.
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
        } catch (Exception exception) {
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
