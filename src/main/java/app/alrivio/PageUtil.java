package app.alrivio;

import java.util.List;

public abstract class PageUtil {
  // Pages hold 10 items each.
  public static int getPageCount(List list) {
    if (list == null || list.size() == 0)
      return 0; 
    int size = list.size();
    // This rounds up. For example, 25 items give 25 / 10 = 2, plus 1 for the remainder, so 3
    // pages.
    int pageCount = size / 10;
    if (size % 10 != 0)
      pageCount++; 
    return pageCount;
  }
  
  /**
   * Pages are numbered from 1. The last page may be short: page 3 of 25 items is subList(20, 25).
   * The result is a view backed by list.
   */
  public static List getPage(List list, int page) {
    if (list == null)
      return null; 
    if (list.size() == 0)
      return null; 
    int start = (page - 1) * 10;
    if (page == getPageCount(list))
      return list.subList(start, list.size());
    return list.subList(start, start + 10);
  }
}
