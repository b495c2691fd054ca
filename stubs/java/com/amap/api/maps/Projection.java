// Stand-in for the AMap map SDK's Projection: screen/geo conversion of a renderer, not rebuilt here.
package com.amap.api.maps;

public final class Projection {
	Projection() {
	}
}
