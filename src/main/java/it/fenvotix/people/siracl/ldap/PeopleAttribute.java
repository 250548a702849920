/*
 * Holds one attribute definition as the lister classes derive it from a directory schema: its
 * name, whether the object class requires it, its length bounds and a type code, all fixed at
 * construction and only read afterwards.
 */
package it.fenvotix.people.siracl.ldap;

public class PeopleAttribute {

	public static final int UTC_CODE_TIME = 23;
	public final static int DATE_TIME = 24;
	public static final int STRING_UNICODE = 64;
	public static final int STRING_ASCII = 4;
	public static final int BOOLEAN = 1;
	public static final int INTEGER = 2;
	public static final int LONG_INTEGER = 65;
	private boolean mandatory;
	/**
	 * Holds one of the codes above, or -1 when the lister finds no matching syntax; each length is
	 * -1 when the schema gives no bound.
	 */
	private int type;
	private int maxLength;
	private int minLength;
	private String name;

	public PeopleAttribute(String name, boolean mandatory, int maxLength,
			int minLength, int type) {
		this.mandatory = mandatory;
		this.maxLength = maxLength;
		this.minLength = minLength;
		this.name = name;
		this.type = type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		return name + ", " + type + ", " + minLength + ", " + maxLength + ", "
				+ mandatory;
	}
}
