/* Stand-in for AMap's Marker: the stand-in map shows no markers. */
package com.amap.api.maps.model;

public class Marker {
}
