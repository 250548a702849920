/*
 * Tests PeopleUsers against an in-memory directory that starts once for the class on a free port
 * and is shut down afterwards. Each test opens a fresh context on ou=users,dc=people. Stored users
 * and schema additions last for the whole class, so each test uses codici fiscali of its own. The
 * helper creates a peopleUser from a code and a mail and adds it, and the tests then check
 * definitions, creation, lookup, saving, listing and removal.
 */
package it.fenvotix.people.siracl.ldap;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class PeopleUsersTest {
	/**
	 * One server for all tests, so one test's users remain for the next.
	 */
	static InMemoryDirectoryServer server;
	PeopleUsers users;

	@BeforeClass
	public static void startDirectory() throws Exception {
		server = LocalDirectory.start(0);
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Before
	public void openUsers() throws Exception {
		users = new PeopleUsers(LocalDirectory.open(server, "ou=users,dc=people"));
	}

	private PeopleUser addUser(String CF, String mail) throws Exception {
		Hashtable values = new Hashtable();
		values.put("peopleCodiceFiscale", CF);
		values.put("mail", mail);
		PeopleUser user = users.createUser(CF, "peopleUser", values);
		users.addUser(user);
		return user;
	}

	@Test
	public void definitionsComeFromTheSchemaMandatoryFirstWithMappedSyntaxes() throws Exception {
		// The schema entry accepts these additions only because LocalDirectory gives it a cn. The
		// new class mixes two test attributes with peopleCodiceFiscale and mail.
		server.modify("cn=schema",
				new Modification(ModificationType.ADD, "attributeTypes",
						"( 1.3.6.1.4.1.99999.9.1 NAME 'testFlag' SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 )",
						"( 1.3.6.1.4.1.99999.9.2 NAME 'testCount' SYNTAX 1.3.6.1.4.1.1466.115.121.1.27 )"),
				new Modification(ModificationType.ADD, "objectClasses",
						"( 1.3.6.1.4.1.99999.9.3 NAME 'testUser' SUP top STRUCTURAL"
								+ " MUST ( testFlag $ peopleCodiceFiscale ) MAY ( testCount $ mail ) )"));
		// Reopens the context after the schema change, before reading the new class through it.
		openUsers();
		Vector defs = users.getUserAttributes("testUser");
		// The expected text puts the MUST attributes first, each followed by a mapped syntax
		// number, two -1 values and its mandatory flag. mail, which has no mapped number here,
		// shows -1.
		assertEquals("[testFlag, 1, -1, -1, true, peopleCodiceFiscale, 64, -1, -1, true,"
				+ " testCount, 2, -1, -1, false, mail, -1, -1, -1, false]", defs.toString());
		// With false the call returns two entries for this class.
		assertEquals(2, users.getUserAttributes("testUser", false).size());
	}

	@Test
	public void createBuildsAUserAndRefusesAMissingMandatoryValue() throws Exception {
		Hashtable values = new Hashtable();
		values.put("peopleCodiceFiscale", "CRTU");
		PeopleUser user = users.createUser("CRTU", "peopleUser", values);
		assertEquals("CRTU", user.getAttributeValue("cn"));
		// An optional attribute that was given no value reads as an empty string.
		assertEquals("", user.getAttributeValue("mail"));
		assertFalse(user.getAttributeType("mail").isMandatory());
		try {
			users.createUser("CRTU", "peopleUser", new Hashtable());
			fail("no exception for a missing peopleCodiceFiscale");
		} catch (Exception e) {
			// The exception message ends with the name of the missing mandatory attribute.
			assertTrue(e.getMessage().endsWith("peopleCodiceFiscale"));
		}
	}

	@Test
	public void addedUserIsFoundByCodiceFiscaleOrAnotherAttribute() throws Exception {
		addUser("ADDU", "old@example.org");
		// A second add under the same code replaces the stored user, so a lookup by the old mail
		// returns null.
		addUser("ADDU", "add@example.org");
		assertEquals("add@example.org", users.getUser("ADDU").getAttributeValue("mail"));
		assertEquals("ADDU", users.getUser("mail", "add@example.org").getAttributeValue("peopleCodiceFiscale"));
		assertNull(users.getUser("mail", "old@example.org"));
		assertNull(users.getUser("NONE"));
		// An empty attribute name gives null.
		assertNull(users.getUser("", "ADDU"));
	}

	@Test
	public void saveRefusesAnExistingEntryWithoutOverwriteAndAnEmptiedMandatoryValue() throws Exception {
		PeopleUser user = addUser("SAVU", "sav@example.org");
		try {
			// Overwrite false refuses an entry that already exists.
			users.saveUser(user, false);
			fail("overwrite false replaced an existing entry");
		} catch (NameAlreadyBoundException e) {
		}
		user.getAttributesValue().put("peopleCodiceFiscale", "");
		try {
			users.saveUser(user, true);
			fail("an empty peopleCodiceFiscale was saved");
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("peopleCodiceFiscale"));
		}
		// After both refusals the stored code is still the original one.
		assertEquals("SAVU", users.getUser("SAVU").getAttributeValue("peopleCodiceFiscale"));
	}

	@Test
	public void listedUsersCarryTheirStoredValues() throws Exception {
		addUser("LSTA", "a@example.org");
		addUser("LSTB", "b@example.org");
		Hashtable listed = new Hashtable();
		// The listing holds every user in the shared directory, so results are keyed by cn and
		// only the two added here are checked.
		for (Iterator i = users.getUsers(); i.hasNext();) {
			PeopleUser user = (PeopleUser) i.next();
			listed.put(user.getAttributeValue("cn"), user);
		}
		PeopleUser a = (PeopleUser) listed.get("LSTA"), b = (PeopleUser) listed.get("LSTB");
		assertEquals("LSTA", a.getAttributeValue("peopleCodiceFiscale"));
		assertEquals("a@example.org", a.getAttributeValue("mail"));
		assertEquals("LSTB", b.getAttributeValue("peopleCodiceFiscale"));
		assertEquals("b@example.org", b.getAttributeValue("mail"));
		assertEquals("peopleUser", a.getUserType());
		a.getAttributesValue().put("mail", "saved@example.org");
		// A user returned by the listing can be saved back with overwrite.
		users.saveUser(a, true);
		assertEquals("saved@example.org", users.getUser("LSTA").getAttributeValue("mail"));
	}

	@Test
	public void foundUserIsUpdatedBySavingWithOverwrite() throws Exception {
		addUser("UPDU", "before@example.org");
		PeopleUser found = users.getUser("UPDU");
		found.getAttributesValue().put("mail", "after@example.org");
		users.saveUser(found, true);
		found = users.getUser("UPDU");
		assertEquals("peopleUser", found.getUserType());
		assertEquals("after@example.org", found.getAttributeValue("mail"));
		// Added directly through the server with an extra extensibleObject class, to check that
		// saving such a found entry with overwrite still succeeds.
		server.add("dn: cn=MULTI,ou=users,dc=people", "objectClass: peopleUser",
				"objectClass: extensibleObject", "cn: MULTI", "peopleCodiceFiscale: MULTI");
		users.saveUser(users.getUser("MULTI"), true);
		assertNotNull(users.getUser("MULTI"));
	}

	@Test
	public void removedUserIsNotFound() throws Exception {
		addUser("REMU", "rem@example.org");
		users.removeUser("REMU");
		assertNull(users.getUser("REMU"));
	}
}
