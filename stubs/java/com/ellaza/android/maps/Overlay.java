// Stand-in for the map library's overlay base: draws nothing.
package com.ellaza.android.maps;

public abstract class Overlay {
}
