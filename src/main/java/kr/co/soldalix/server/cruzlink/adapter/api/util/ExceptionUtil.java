/*
 * Renders a throwable as its toString line followed by tab-indented stack frames, capped at a
 * requested count, with a "...." line when frames were cut. The three-argument form also looks
 * past the cap for the first frame that contains a search string and appends it, so a deep trace
 * still shows where it passed through matching code.
 */
package kr.co.soldalix.server.cruzlink.adapter.api.util;

public class ExceptionUtil
{
  private static String STR_TAB = "	";
  private static String STR_MORE = "....";

  public static String LINE_SEPARATOR = System.getProperty("line.separator");

  public static String getExceptionStr(Throwable e)
  {
    // Prints five frames, plus the first later frame that contains "cruzlink".
    return getExceptionStr(e, 5, "cruzlink");
  }

  public static String getExceptionStr(Throwable e, int nLine)
  {
    // -1 means every frame, and anything lower gives null.
    if ((e == null) || (nLine < -1)) {
      return null;
    }

    if (nLine == -1) {
      nLine = e.getStackTrace().length;
    }

    StackTraceElement[] stack = e.getStackTrace();
    int nloop = 0;
    boolean isOver = false;

    // Only a cap below the frame count cuts: a 12-frame trace capped at 5 prints 5 frames and the
    // marker, while a cap of 12 prints every frame with no marker.
    if (nLine < stack.length) {
      nloop = nLine;
      isOver = true;
    } else {
      nloop = stack.length;
    }

    StringBuffer retval = new StringBuffer();
    retval.append(e.toString()).append(LINE_SEPARATOR);

    for (int i = 0; i < nloop; i++) {
      retval.append(STR_TAB).append(stack[i]).append(LINE_SEPARATOR);
    }

    if (isOver) {
      retval.append(STR_TAB).append(STR_MORE);
    }

    return retval.toString();
  }

  public static String getExceptionStr(Throwable e, int nLine, String findstr)
  {
    if (e == null)
      return null;
    if (nLine < -1) {
      return null;
    }
    boolean isFindStr = false;

    // A null or empty search string counts as already found, so no extra frame is sought.
    if ((findstr == null) || ("".equals(findstr))) {
      isFindStr = true;
    }

    StackTraceElement[] stack = e.getStackTrace();
    boolean isOver = false;
    int nloop = 0;
    if ((nLine == -1) || (nLine >= stack.length)) {
      nloop = stack.length;
    } else {
      isOver = true;
      nloop = nLine;
    }

    StringBuffer retval = new StringBuffer();

    retval.append(e.toString()).append(LINE_SEPARATOR);

    int ncur = 0;
    for (ncur = 0; ncur < nloop; ncur++) {
      if ((!isFindStr) && 
        (stack[ncur].toString().indexOf(findstr) > -1)) {
        isFindStr = true;
      }

      retval.append(STR_TAB).append(stack[ncur]).append(LINE_SEPARATOR);
    }

    if (isOver) {
      retval.append(STR_TAB).append(STR_MORE).append(LINE_SEPARATOR);
    }

    // The printed frames held no match, so any first match found here lies past the cap and is
    // appended after the marker.
    if (!isFindStr) {
      for (ncur = 0; ncur < stack.length; ncur++) {
        if (stack[ncur].toString().indexOf(findstr) > -1) {
          retval.append(STR_TAB).append(stack[ncur]).append(LINE_SEPARATOR);

          break;
        }
      }

      // ncur stays below the length only if the loop broke on a match, so this closing marker
      // follows an appended frame.
      if (ncur < stack.length) {
        retval.append(STR_TAB).append(STR_MORE).append(LINE_SEPARATOR);
      }

    }

    return retval.toString();
  }
}
