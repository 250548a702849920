/*
 * Reads, creates, saves and removes user entries under one directory context, and builds their
 * attribute definitions from the directory schema. getUserAttributes reads a class's MUST and then
 * MAY names, plus each attribute's definition, via getAttributeValues. Lookups, listing and
 * createUser hand definitions and values to PeopleUser, and saveUser turns one back into an entry.
 * Read failures are logged and give null or fewer results, while save and remove failures are
 * thrown.
 */
package it.fenvotix.people.siracl.ldap;

import it.fenvotix.util.Debug;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;

public class PeopleUsers {
	/**
	 * When true, mustContain/mayContain with oMSyntax and range bounds are read; otherwise
	 * MUST/MAY with SYNTAX.
	 */
	private boolean activeDirectory = false;
	DirContext ctx, schemaCtx;

	public PeopleUsers(DirContext schemaCtx, DirContext ctx) throws NamingException {
		this(ctx);
	}
	/**
	 * The working context is a fresh lookup of ctx's own name, and the schema root also comes from
	 * ctx; PeopleUser's directory constructor reads through this ctx.
	 */
	public PeopleUsers(DirContext ctx) throws NamingException {
		this.ctx = (DirContext)ctx.lookup("");

		this.schemaCtx = ctx.getSchema("");
	}

	public Iterator getUsers() {
		List lst = new Vector();
		try {
		// Only direct children are listed. A NamingException stops the loop, and the users already
		// built are returned.
		for (NamingEnumeration ne = ctx.list(""); ne.hasMore();) {
			NameClassPair ncp = (NameClassPair)ne.next();

			Debug.msg(ncp.toString());
				lst.add(new PeopleUser(this, ncp));
			}

		} catch (NamingException e) {
			Debug.printStackTrace(e);			
		}
		return lst.iterator();
		
	}

	public PeopleUser getUser(String CF) {
		return getUser("cn",CF);
	}

	/**
	 * Nothing is written to the directory; a missing mandatory value throws from the PeopleUser
	 * constructor.
	 */
	public PeopleUser createUser(String CF, String userType, Hashtable attributesValue) throws Exception {
		Vector attributesDef = getUserAttributes(userType);
		
		return new PeopleUser(CF, userType,attributesValue,attributesDef);
	}
	/**
	 * Retrieve the user object from ldap directory
	 * 
	 * @param attributeName
	 *            name of the attribute to match
	 * @param attributeValue
	 *            value of the attribute to match
	 * @return <code>PeopleUser</code> object or null if no entry matches
	 *         or an error occurs
	 */
	public PeopleUser getUser(String attributeName, String attributeValue) {

		if (attributeName == null || attributeName.equals(""))
			return null;

		try {
			Attributes matchAttrs = new BasicAttributes(true);
			matchAttrs.put(new BasicAttribute(attributeName, attributeValue));
			// Attribute names match regardless of case, and only the first of several matching
			// entries is used.
			NamingEnumeration ne = ctx.search("", matchAttrs);
			if (ne.hasMore()) {
				SearchResult result = (SearchResult) ne.next();
				ne.close();
				// Retrive the attributes (values) from this object
				Attributes attrs = result.getAttributes();
				Attribute oc = attrs.get("objectClass");
				String uType = "";
				Vector attrDef = new Vector();
				// The type is the last object class other than top, while the definitions gather
				// every such class's attributes, so duplicates can occur.
				for (int i = 0; i < oc.size(); i++) {
					if (oc.get(i).toString().equals("top"))
						continue;
					uType = oc.get(i).toString();
					// Update attribute definition for this userclass
					attrDef.addAll(getUserAttributes(uType));
				}
				// Both cn and peopleCodiceFiscale of the result come from the entry's cn. A
				// missing cn, or a mandatory attribute absent from the entry, throws, and the
				// catch returns null.
				String CF = attrs.get("cn").get().toString();
				Attribute attr;
				Hashtable attrVal = new Hashtable();
				for (Iterator iter = attrDef.iterator(); iter.hasNext();) {
					PeopleAttribute pat = (PeopleAttribute) iter.next();
					attr = attrs.get(pat.getName());
					if (attr != null)
						attrVal.put(pat.getName(), attr.get().toString());
				}
				return new PeopleUser(CF, uType, attrVal, attrDef);
			} else
				return null;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return null;
	}
	
	public void addUser(PeopleUser user) throws Exception {
		saveUser(user,true);
	}
	/**
	 * Every mandatory definition is checked before any directory call, so a failure leaves an
	 * existing entry untouched. Attributes with empty values are not written.
	 */
	public void saveUser(PeopleUser user, boolean overwrite) throws Exception {
		String objectName = "cn=" + user.getAttributeValue("cn");
		Attributes attrs = new BasicAttributes(true); // case-ignore
			Attribute oc = new BasicAttribute("objectclass");
			oc.add(user.getUserType());
			attrs.put(oc);
		Iterator iterator = user.getAttributesDef().iterator();
		while (iterator.hasNext()) {
			PeopleAttribute attribute = (PeopleAttribute) iterator.next();
			String an = attribute.getName();
			String av = user.getAttributeValue(an);
			if (av == null)
				av = "";

			if (attribute.isMandatory() && av.equals("")) {
				throw new Exception("Mandatory attribute value not specified: "
						+ an);
			}
			Debug.msg(an + "= " + av);
			if(!av.equals(""))
				attrs.put(an, av);
		}
		// Saved over an entry of its own type, the user keeps that entry's other object classes,
		// whose attributes a lookup reads too.
		if(overwrite)
			try {
				// The old classes must be read before the destroy below removes them. If no entry
				// exists or the read fails, only the user's own type is written.
				Attribute old = ctx.getAttributes(objectName, new String[] {"objectClass"}).get("objectClass");
				if (old.contains(user.getUserType()))
					for (int i = 0; i < old.size(); i++)
						oc.add(old.get(i));
			} catch (Exception e) {}
		// With overwrite false, an existing entry makes createSubcontext fail. With overwrite
		// true, a failing createSubcontext leaves the old entry already destroyed.
		if(overwrite)
			try { ctx.destroySubcontext(objectName); } catch (Exception e) {}
		ctx.createSubcontext(objectName, attrs);
	}
	public void removeUser(String CF) throws NamingException {
		ctx.destroySubcontext("cn="+CF);
	}
	/**
	 * Lists mandatory definitions first, then optional ones; a name in both lists appears twice.
	 */
	public Vector getUserAttributes(String userType) {
		Vector vTmp = getUserAttributes(userType, true);
		vTmp.addAll(getUserAttributes(userType, false));
		return vTmp;
	}

	/**
	 * For each attribute name in the class definition, reads all fields of that attribute's
	 * definition; type and lengths stay -1 unless a field sets them.
	 */
	public Vector getUserAttributes(String userType, boolean mandatory) {
		Vector vTmp = new Vector();
	
		Iterator iterator;
		Iterator valueIterator;
	
		String attrType = "";
		if (activeDirectory)
			attrType = (mandatory) ? "mustContain" : "mayContain";
		else
			attrType = (mandatory) ? "MUST" : "MAY";
	
		iterator = getAttributeValues(userType, attrType).iterator();
		while (iterator.hasNext()) {
			int type = -1, maxLength = -1, minLength = -1;
			String name = iterator.next().toString();
	
			Vector vat = getAttributeValues(name, "");
			if (vat == null)
				continue;
			for (valueIterator = vat.iterator(); valueIterator
					.hasNext();) {
				String[] attrPair = (String[]) valueIterator.next();
				if (activeDirectory) {
					if (attrPair[0].equals("oMSyntax"))
						type = Integer.valueOf(attrPair[1]).intValue();
					if (attrPair[0].equals("rangeUpper"))
						maxLength = Integer.valueOf(attrPair[1]).intValue();
					if (attrPair[0].equals("rangeLower"))
						minLength = Integer.valueOf(attrPair[1]).intValue();
				} else {
					if (attrPair[0].equals("SYNTAX")) {
						// Prepare hashtable for LDAP - people mapped types
						Hashtable ldap2PeopleAttrSyntax = new Hashtable();
						// Only an exact match on one of these three strings maps a type; anything
						// else gives -1. For example, "1.3.6.1.4.1.1466.115.121.1.7" yields
						// BOOLEAN, 1, with lengths -1.
						ldap2PeopleAttrSyntax.put("1.3.6.1.4.1.1466.115.121.1.7",
								new Integer(PeopleAttribute.BOOLEAN));
						ldap2PeopleAttrSyntax.put("1.3.6.1.4.1.1466.115.121.1.15",
								new Integer(PeopleAttribute.STRING_UNICODE));
						ldap2PeopleAttrSyntax.put("1.3.6.1.4.1.1466.115.121.1.27",
								new Integer(PeopleAttribute.INTEGER));
						Integer mappedType = (Integer) ldap2PeopleAttrSyntax
								.get(attrPair[1]);
						type = (mappedType != null) ? mappedType.intValue() : -1;
					}
				}
			}
			vTmp.add(new PeopleAttribute(name, mandatory, maxLength,
					minLength, type));
		}
		return vTmp;
	}
	
	/**
	 * Return the values of the required attribute of a class definition. If
	 * <CODE>attrName</CODE> is an empty string, return the {id, value} pairs
	 * of all attributes of the attribute definition instead.
	 */
		private Vector getAttributeValues(String objectName, String attrName) {
			Vector attrValues = new Vector();
			try {
				Attributes attrs;
				// A property name reads the class definition and returns that property's values,
				// with the ID matched case-sensitively. An empty name reads the attribute
				// definition and returns {id, value} pairs. On a schema error, the values gathered
				// so far are returned, never null.
				if (!attrName.equals(""))
					attrs = schemaCtx.getAttributes("ClassDefinition/" + objectName);
				else
					attrs = schemaCtx.getAttributes("AttributeDefinition/"
							+ objectName);
				NamingEnumeration allAttr = attrs.getAll();
				while (allAttr.hasMore()) {
					Attribute attr = (Attribute) allAttr.next();
					Debug.msg("Retrive attribute: " + attr.getID()); // Print the attribute name
					if (attr.getID().equals(attrName) || attrName.equals("")) {
						Debug.msg("+ " + attr.getID() + ": ");
	
						NamingEnumeration allAttrVal = attr.getAll();
						while (allAttrVal.hasMore()) {
							Object atv = allAttrVal.next();
							Debug.msg("  --> " + ((atv != null) ? atv.toString() : "<null>")); // Print the attribute value
							if (atv != null) {
								if (!attrName.equals(""))
									attrValues.add(atv.toString());
								else
									attrValues.add(new String[] {
											attr.getID(),
											atv.toString() });
							}
						}
					}
				}
				return attrValues;
			} catch (Exception e) {
				Debug.printStackTrace(e);
			}
			return attrValues;
		}
	}
