package app.alrivio;

import java.util.List;

public abstract class PageUtil {
  // Pages hold 10 items each.
  public static int getPageCount(List paramList) {
    if (paramList == null || paramList.size() == 0)
      return 0; 
    int j = paramList.size();
    // This rounds up. For example, 25 items give 25 / 10 = 2, plus 1 for the remainder, so 3
    // pages.
    int i = j / 10;
    if (j % 10 != 0)
      i++; 
    return i;
  }
  
  /**
   * Pages are numbered from 1. The last page may be short: page 3 of 25 items is subList(20, 25).
   * The result is a view backed by paramList.
   */
  public static List getPage(List paramList, int paramInt) {
    if (paramList == null)
      return null; 
    if (paramList.size() == 0)
      return null; 
    if (paramInt == getPageCount(paramList)) {
      paramInt = (paramInt - 1) * 10;
      int j = paramList.size();
      return paramList.subList(paramInt, j);
    } 
    int i = (paramInt - 1) * 10;
    paramInt = i + 10;
    return paramList.subList(i, paramInt);
  }
}
