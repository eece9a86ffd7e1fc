/*
 * Creates one shared StDev on the first GetStDev call and initialises it, so the storage state is
 * read once and reused afterwards.
 */
package com.google.wsxnvs.tools;

public class SDGetter
{
    private static StDev stDev = null;
    
    public static StDev GetStDev()
    {
        if (stDev == null)
        {
            stDev = new StDev();
            stDev.InitDev();
        }
        return stDev;
    }
}
