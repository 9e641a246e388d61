/*
 * Wraps a long peer value; equality compares only that value and accepts only objects whose class
 * is exactly CPtr, so a subclass instance never equals a CPtr.
 */
package com.talvetra.gamesdk.luajava;

public class CPtr {
    
    private long peer;
    CPtr(){}
    
	public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj != null)
        {
            if (obj == this)
            {
                equal = true;
            }
            else
            {
                Class objClass = obj.getClass();
                if (CPtr.class == objClass)
                {
                    CPtr cobj = (CPtr) obj;
                    equal = this.peer == cobj.peer;

                }

            }
        }
        return equal;
    }
	
	protected long getPeer() {
		return peer;
	}
}
