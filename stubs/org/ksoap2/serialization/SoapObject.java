// Stand-in for ksoap2 (no registry serves it): only what this app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The call to make: the method's namespace and name and its named arguments, in order. */
public class SoapObject {

	final String namespace;
	final String name;
	final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
