/*
 * Marker interface bounding the types JAXBUtil reads and writes as XML.
 */
package edu.pritadex.commons.util;

import java.io.Serializable;

public interface JAXBSerializable extends Serializable{

}
