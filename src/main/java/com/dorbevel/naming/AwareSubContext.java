package com.dorbevel.naming;

import com.dorbevel.io.LastModifiedContainer;
import com.dorbevel.util.LengthContainer;

import java.io.IOException;

import javax.naming.Context;

/**
 * Overridden method of SubContext which are aware of the
 * methods delivered by the interfaces LastModifiedContainer and
 * LengthContainer like setLastModified(), etc.
 *
 */

public class AwareSubContext
  extends SubContext
  implements LastModifiedContainer, LengthContainer
{
  /**
   * Names are resolved by prefixing root to them and delegating to the wrapped context.
   */
  public AwareSubContext(Context context, String root){
    super(context, root);
  }

/**
 * Set the lastModified time of the file.  Note that this may not succeed on
 * all platforms or file systems
 *
 * @param   name            The file
 * @param   lastModified    The time, in milliseconds since January 1, 1970 UTC.  Traditionally,
 *                          it is the same as could be get or  set by java.io.File objects.
 * @return  boolean         True on sucess, false otherwise.
 * @exception IOException   If an I/O error occured
 */
  public boolean  setLastModified( String name, long lastModified )
                  throws IOException

    {
      // Only containers that track timestamps can take the call; any other context reports failure
      // as false instead of throwing.
      Context ctx = context;
      if(ctx instanceof LastModifiedContainer) {
        return ((LastModifiedContainer)ctx).setLastModified(root.concat(name), lastModified);
      } else
      return false;
    }


/**
 * Get the lastModified time of the file.
 *
 * @param   name            The file
 * @return  long            The time, in milliseconds since January 1, 1970 UTC, or zero on failure
 * @exception IOException   If an I/O error occured
 */
  public long   getLastModified( String name )
                throws IOException

    {
      // Zero doubles as "unknown", both when the wrapped context keeps no timestamps and when it
      // reports none.
      Context ctx = context;
      if(ctx instanceof LastModifiedContainer) { 
        return ((LastModifiedContainer) ctx).getLastModified(root.concat(name));
      } else
      return 0;
    }

  /**
   * Length of root plus name in the wrapped context, or 0 when that context cannot report lengths,
   * so 0 does not prove an empty file.
   */
  public long getLength(java.lang.String name)
  throws java.io.IOException {
      Context ctx = context;
      if(ctx instanceof LengthContainer) { 
        return ((LengthContainer) ctx).getLength(root.concat(name));
      } else
      return 0;
    }
}
