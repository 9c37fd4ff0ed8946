package app.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.Collections;
import app.maps.MapsKt;

import java.util.ArrayList;
import java.util.Iterator;

import android.util.Pair;

public final class MultiplePermissionsContract extends ActivityResultContract {
    @Override
    public final Intent createIntent(Context context, Object input) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", (String[]) input);
    }

    @Override
    public final Object parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other result code, or a missing intent, gives an empty map
        // rather than a map of denials.
        if (resultCode != -1 || intent == null) {
            return Collections.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return Collections.emptyMap();
        }
        ArrayList grantedList = new ArrayList(intArrayExtra.length);
        for (int grantResult : intArrayExtra) {
            // 0 is PackageManager.PERMISSION_GRANTED. Every other value counts as denied.
            grantedList.add(Boolean.valueOf(grantResult == 0));
        }
        ArrayList permissionList = new ArrayList();
        // Null permission names are dropped before names are paired with results.
        for (String str : stringArrayExtra) {
            if (str != null) {
                permissionList.add(str);
            }
        }
        Iterator permissionIterator = permissionList.iterator();
        Iterator grantedIterator = grantedList.iterator();
        ArrayList pairs = new ArrayList(Math.min(permissionList.size(), grantedList.size()));
        // Pairs by position and stops at the shorter list, so extra names or results are dropped.
        while (permissionIterator.hasNext() && grantedIterator.hasNext()) {
            Object permission = permissionIterator.next();
            Object granted = grantedIterator.next();
            pairs.add(new Pair(permission, granted));
        }
        return MapsKt.toMap(pairs);
    }
}
