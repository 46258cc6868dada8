/*
 * Writes a String-keyed map of Parcelables to a Parcel as a key array followed by a Bundle, and
 * reads it back in that order. A null or empty map writes an empty array and Bundle.EMPTY, which
 * reads back as an empty map.
 */
package com.mivorio.dev19570.app143270;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ParcelableMapUtil {
    private static final String[] EMPTY_STRINGS = new String[0];

    public static Map readParcelableMap(Parcel parcel, Class type) {
        HashMap map = new HashMap();
        if(parcel != null) {
            // Reads must follow the write order: key array first, then the Bundle.
            String[] keys = parcel.createStringArray();
            // The type's class loader lets the Bundle unmarshal that Parcelable class; a stored
            // value of another class makes type.cast throw ClassCastException.
            Bundle bundle = parcel.readBundle(type.getClassLoader());
            int count = keys.length;

            for(int index = 0; index < count; ++index) {
                String key = keys[index];
                map.put(key, type.cast(bundle.getParcelable(key)));
            }
        }

        return map;
    }

    public static void writeParcelableMap(Map map, Parcel parcel) {
        if(map != null && map.size() > 0) {
            Set keySet = map.keySet();
            Bundle bundle = new Bundle();
            Iterator keys = keySet.iterator();

            while(keys.hasNext()) {
                // Keys must be Strings; any other key type throws ClassCastException here.
                String key = (String)keys.next();
                bundle.putParcelable(key, (Parcelable)map.get(key));
            }

            parcel.writeStringArray((String[])keySet.toArray(new String[keySet.size()]));
            parcel.writeBundle(bundle);
        } else {
            parcel.writeStringArray(EMPTY_STRINGS);
            parcel.writeBundle(Bundle.EMPTY);
        }
    }
}
