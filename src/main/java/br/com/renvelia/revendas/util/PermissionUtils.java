/*
 * Asks the user, in one system prompt, for only those permissions in the given list that the
 * activity does not yet hold. When all are already granted, nothing is requested. Results come
 * back to the activity's onRequestPermissionsResult with request code 15, which that callback must
 * match.
 */
package br.com.renvelia.revendas.util;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils
{
    private static int REQUEST_CODE = 15;

    public static void requestMissingPermissions(android.support.v4.app.FragmentActivity activity, List<String> requiredPermissions)
    {
        List<String> missingPermissions = new ArrayList<String>();
        for(String permission : requiredPermissions) {
            if(android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if(missingPermissions.size() > 0) {
            String[] permissionsArray = missingPermissions.toArray(new String[missingPermissions.size()]);
            ActivityCompat.requestPermissions(activity, permissionsArray, REQUEST_CODE);
        }
    }
}
