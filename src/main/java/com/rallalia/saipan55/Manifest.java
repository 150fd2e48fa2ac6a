/*
 * Holds the map-receive permission name as a string constant.
 */
package com.rallalia.saipan55;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.rallalia.saipan55.permission.MAPS_RECEIVE";
    }
}
