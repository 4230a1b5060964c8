// Stand-in for Mojang authlib's PropertyMap: a profile's properties (e.g. textures), by name.
package com.mojang.authlib.properties;

import java.util.HashMap;

/**
 * One string per name; authlib's PropertyMap is a multimap of Property objects.
 */
public class PropertyMap extends HashMap<String, String> {
}
