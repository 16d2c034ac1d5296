/*
 * Marker type for data beans; by extending Serializable it makes every implementer serializable.
 */
package com.obtalio.lib.sandflow.Bean;

import java.io.Serializable;

public interface Bean extends Serializable{
}
