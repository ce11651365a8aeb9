/*
 * Looks up a resource id by type and name in the app's own package, so code can name resources
 * that are chosen at run time.
 */
package com.belsano.helper;

import android.content.Context;

/**
 * Resource ids by name, for resources that the code picks at run time.
 */
public class NBUtilResource {

    /**
     * @return the id of the resource of that type and name in the app's package, 0 if there is none
     */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
