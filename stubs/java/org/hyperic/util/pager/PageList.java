// Stand-in for the host console's class of the same name, which is not to be had.
package org.hyperic.util.pager;

import java.util.ArrayList;

/** One page of a listing; the stand-in always holds the whole list. */
public class PageList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
}
