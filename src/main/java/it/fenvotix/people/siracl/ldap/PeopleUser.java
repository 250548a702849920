/*
 * Holds one directory entry as a type name, a list of attribute definitions and a table of string
 * values keyed by attribute name. PeopleUsers fills it either from caller values checked against
 * the definitions or from a listed entry. It later writes the entry back from those definitions
 * and values.
 */
package it.fenvotix.people.siracl.ldap;

import it.fenvotix.util.Debug;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class PeopleUser {
	private Vector attributesDef = new Vector();
	private Hashtable attributesValue = new Hashtable();
	private String userType;
	/**
	 * Every defined attribute except cn gets a value, empty when the caller gave none, and an
	 * empty mandatory one throws. Caller keys with no definition are dropped. cn and
	 * peopleCodiceFiscale are put last, so for CF "Y" both hold "Y" regardless of the caller's
	 * table.
	 */
	public PeopleUser(String CF,String userType, Hashtable attributesValue, Vector attributesDef) throws Exception {
		this.userType = userType;		
		this.attributesDef.addAll(attributesDef);
		
		// Initialize object with no blank mandatory attributes...
		PeopleAttribute attribute;
		Iterator iterator = this.attributesDef.iterator();
		while(iterator.hasNext()) {
			attribute = (PeopleAttribute)iterator.next();
			String an = attribute.getName();
			if(an.equals("cn"))
				continue;

			 String val = (String)attributesValue.get(an);
			if(val == null)
				val = "";
			if(attribute.isMandatory() && val.equals("")) {
				throw new Exception("Mandatory attribute value not specified: " + an);
			}
			this.attributesValue.put(an, val);
		}
		// cn and codice fiscale are always set...
		this.attributesValue.put("cn", CF);
		this.attributesValue.put("peopleCodiceFiscale", CF);
	}

	/* constructor used to init object from directory server*/
	public PeopleUser(PeopleUsers users,NameClassPair ncp) {
		try {
			Debug.msg("Retrieve user: " + ncp.toString());
		// Reads the entry by its listed name through the lister's context. Any NamingException
		// from here on is only logged, leaving a partly filled object whose type may be null.
		Attributes attr = users.ctx.getAttributes(ncp.getName());
			// Type and definitions as a lookup takes them: the last object class but top, and the
			// definitions of each class but top, read through the lister's schema.
			Attribute oc = attr.get("objectClass");
			for (int i = 0; i < oc.size(); i++) {
				if (oc.get(i).toString().equals("top"))
					continue;
				userType = oc.get(i).toString();
				attributesDef.addAll(users.getUserAttributes(userType));
			}

			// Every attribute stored in the entry, one value each.
			NamingEnumeration iterator = attr.getAll();
			while(iterator.hasMore()) {
				Attribute a = (Attribute)iterator.next();
				// Only the first value of each attribute is kept, and no mandatory check is made
				// here.
				attributesValue.put(a.getID(), a.get().toString());
			}
		} catch (NamingException e) {
			Debug.printStackTrace(e);			
		}
		
	}
	
	public String getAttributeValue(String attrName) {
		Object attr = attributesValue.get(attrName);
		// Gives an empty string for an absent key, never null, so absent and empty look the same.
		return (attr != null) ? attr.toString() : "";
	}
	public PeopleAttribute getAttributeType(String attrName) {
		PeopleAttribute attribute;
		Iterator iterator = attributesDef.iterator();
		while(iterator.hasNext()) {
			attribute = (PeopleAttribute)iterator.next();
			if(attribute.getName().equals(attrName))
				return attribute;
			}
		return null;
	}
	/**
	 * Returns the internal table itself, so changes through it are what saveUser later writes.
	 */
	public final Hashtable getAttributesValue() {
		return attributesValue;
	}
	public String toString() {
		Iterator iterator = attributesValue.values().iterator();
		StringBuffer buffer = new StringBuffer();
		buffer.append(getAttributeValue("cn")).append(": ");
		while(iterator.hasNext()) {
			buffer.append(iterator.next().toString()).append(", ");
		}
		return buffer.toString();
	}
	public String getUserType() {
		return userType;
	}
	public Vector getAttributesDef() {
		return attributesDef;
	}

}
