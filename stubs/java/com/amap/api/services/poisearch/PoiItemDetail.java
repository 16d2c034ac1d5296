// Stand-in for AMap search's PoiItemDetail (absent from the served versions); the app only names the type.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
