/*
 * Adapts a multiple-permission request to the activity result API: createIntent packs the
 * requested permission names into a request intent, and parseResult turns the returned intent into
 * a map from each permission name to whether it was granted. The grant codes and the non-null
 * names are each gathered into a list, then paired by position, and MapsKt.toMap builds the map
 * from the pairs. Every failure path yields an empty map.
 */
package app.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Collections;
import app.maps.MapsKt;

import java.util.ArrayList;
import java.util.Iterator;

import android.util.Pair;

public final class MultiplePermissionsContract extends ActivityResultContract {
    @Override
    public final Intent createIntent(Context context, Object input) {
        // The input must be a String array; any other type fails the cast with a
        // ClassCastException.
        return new Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS).putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, (String[]) input);
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        // Any result code other than RESULT_OK, or a missing intent, gives an empty map
        // rather than a map of denials.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return Collections.emptyMap();
        }
        String[] permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS);
        int[] grantResults = intent.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);
        if (grantResults == null || permissions == null) {
            return Collections.emptyMap();
        }
        ArrayList grantedList = new ArrayList(grantResults.length);
        for (int grantResult : grantResults) {
            // Every value other than PERMISSION_GRANTED counts as denied.
            grantedList.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
        }
        ArrayList permissionList = new ArrayList();
        for (String name : permissions) {
            if (name != null) {
                permissionList.add(name);
            }
        }
        Iterator permissionIterator = permissionList.iterator();
        Iterator grantedIterator = grantedList.iterator();
        ArrayList pairs = new ArrayList(Math.min(permissionList.size(), grantedList.size()));
        // Pairing stops at the shorter list, so 3 names with 2 results gives 2 entries; a name
        // that appears again later overwrites the earlier entry in the map.
        while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
            Object permission = permissionIterator.next();
            Object granted = grantedIterator.next();
            pairs.add(new Pair(permission, granted));
        }
        return MapsKt.toMap(pairs);
    }
}
