// Stand-in for the Maps SDK's Marker (the real one needs Google Play services and a map
// renderer): a marker placed on the placeholder map, drawn there as a dot.
package com.google.android.gms.maps.model

class Marker internal constructor(internal val position: LatLng)
