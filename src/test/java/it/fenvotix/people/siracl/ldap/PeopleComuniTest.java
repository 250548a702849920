/*
 * Tests PeopleComuni against an in-memory directory that starts once for the class on a free port
 * and shuts down after the last test. Each test gets a fresh context on ou=comuni,dc=people.
 * Entries and schema additions persist from test to test, so every test uses comune names of its
 * own. The helper builds a peopleComune with createComune and stores it with addComune, and the
 * tests then check lookup, saving, listing and removal through the same PeopleComuni.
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

public class PeopleComuniTest {
	/**
	 * Shared by every test, so entries added by one test stay visible to the next.
	 */
	static InMemoryDirectoryServer server;
	PeopleComuni comuni;

	@BeforeClass
	public static void startDirectory() throws Exception {
		server = LocalDirectory.start(0);
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Before
	public void openComuni() throws Exception {
		comuni = new PeopleComuni(LocalDirectory.open(server, "ou=comuni,dc=people"));
	}

	private PeopleComune addComune(String nome, String description) throws Exception {
		Hashtable values = new Hashtable();
		values.put("nomeComune", nome);
		values.put("description", description);
		PeopleComune comune = comuni.createComune(nome, "peopleComune", values);
		comuni.addComune(comune);
		return comune;
	}

	@Test
	public void definitionsComeFromTheSchemaMandatoryFirstWithMappedSyntaxes() throws Exception {
		// Adds two attribute types and a structural class to the schema entry, which needs the cn
		// that LocalDirectory puts on that entry.
		server.modify("cn=schema",
				new Modification(ModificationType.ADD, "attributeTypes",
						"( 1.3.6.1.4.1.99999.9.1 NAME 'testFlag' SYNTAX 1.3.6.1.4.1.1466.115.121.1.7 )",
						"( 1.3.6.1.4.1.99999.9.2 NAME 'testCount' SYNTAX 1.3.6.1.4.1.1466.115.121.1.27 )"),
				new Modification(ModificationType.ADD, "objectClasses",
						"( 1.3.6.1.4.1.99999.9.3 NAME 'testComune' SUP top STRUCTURAL"
								+ " MUST ( testFlag $ nomeComune ) MAY ( testCount $ telephoneNumber ) )"));
		// Opens a new context after the schema change before reading definitions through it.
		openComuni();
		Vector defs = comuni.getComuneAttributes("testComune");
		// The expected text puts the two MUST attributes before the two MAY ones. Each is followed
		// by a mapped syntax number, two -1 values and its mandatory flag.
		assertEquals("[testFlag, 1, -1, -1, true, nomeComune, 64, -1, -1, true,"
				+ " testCount, 2, -1, -1, false, telephoneNumber, -1, -1, -1, false]", defs.toString());
		// Passing false changes the selection, and for this class it yields two entries.
		assertEquals(2, comuni.getComuneAttributes("testComune", false).size());
	}

	@Test
	public void createBuildsAComuneAndRefusesAMissingMandatoryValue() throws Exception {
		Hashtable values = new Hashtable();
		values.put("nomeComune", "Crea");
		PeopleComune comune = comuni.createComune("Crea", "peopleComune", values);
		assertEquals("Crea", comune.getAttributeValue("cn"));
		// An optional attribute left out of the values reads back as an empty string, not null.
		assertEquals("", comune.getAttributeValue("description"));
		assertFalse(comune.getAttributeType("description").isMandatory());
		try {
			comuni.createComune("Crea", "peopleComune", new Hashtable());
			fail("no exception for a missing nomeComune");
		} catch (Exception e) {
			// The refusal names the missing mandatory attribute at the end of its message.
			assertTrue(e.getMessage().endsWith("nomeComune"));
		}
	}

	@Test
	public void addedComuneIsFoundByNameOrAnotherAttribute() throws Exception {
		addComune("Addo", "old");
		// Adding the same name again succeeds and replaces the first entry, which is why the old
		// description is no longer found.
		addComune("Addo", "added");
		assertEquals("added", comuni.getComune("Addo").getAttributeValue("description"));
		assertEquals("Addo", comuni.getComune("description", "added").getAttributeValue("nomeComune"));
		assertNull(comuni.getComune("description", "old"));
		assertNull(comuni.getComune("None"));
		// An empty attribute name finds nothing.
		assertNull(comuni.getComune("", "Addo"));
	}

	@Test
	public void saveRefusesAnExistingEntryWithoutOverwriteAndAnEmptiedMandatoryValue() throws Exception {
		PeopleComune comune = addComune("Salva", "saved");
		try {
			// Without overwrite, saving onto an existing entry throws NameAlreadyBoundException.
			comuni.saveComune(comune, false);
			fail("overwrite false replaced an existing entry");
		} catch (NameAlreadyBoundException e) {
		}
		comune.getAttributesValue().put("nomeComune", "");
		try {
			comuni.saveComune(comune, true);
			fail("an empty nomeComune was saved");
		} catch (Exception e) {
			assertTrue(e.getMessage().endsWith("nomeComune"));
		}
		// The refused save left the stored entry unchanged.
		assertEquals("Salva", comuni.getComune("Salva").getAttributeValue("nomeComune"));
	}

	@Test
	public void listedComuniCarryTheirStoredValues() throws Exception {
		addComune("Lista", "first");
		addComune("Listb", "second");
		Hashtable listed = new Hashtable();
		// Comuni from other tests are listed too, so entries are keyed by cn and only the two
		// added here are checked.
		for (Iterator i = comuni.getComuni(); i.hasNext();) {
			PeopleComune comune = (PeopleComune) i.next();
			listed.put(comune.getAttributeValue("cn"), comune);
		}
		PeopleComune a = (PeopleComune) listed.get("Lista"), b = (PeopleComune) listed.get("Listb");
		assertEquals("Lista", a.getAttributeValue("nomeComune"));
		assertEquals("first", a.getAttributeValue("description"));
		assertEquals("Listb", b.getAttributeValue("nomeComune"));
		assertEquals("second", b.getAttributeValue("description"));
		assertEquals("peopleComune", a.getComuneType());
		a.getAttributesValue().put("description", "saved");
		// A comune taken from the listing can be saved back directly with overwrite.
		comuni.saveComune(a, true);
		assertEquals("saved", comuni.getComune("Lista").getAttributeValue("description"));
	}

	@Test
	public void foundComuneIsUpdatedBySavingWithOverwrite() throws Exception {
		addComune("Cambia", "before");
		PeopleComune found = comuni.getComune("Cambia");
		found.getAttributesValue().put("description", "after");
		comuni.saveComune(found, true);
		found = comuni.getComune("Cambia");
		assertEquals("peopleComune", found.getComuneType());
		assertEquals("after", found.getAttributeValue("description"));
		// Stored straight through the server with extensibleObject as a second object class, to
		// check that such a found entry can still be saved with overwrite.
		server.add("dn: cn=Multi,ou=comuni,dc=people", "objectClass: peopleComune",
				"objectClass: extensibleObject", "cn: Multi", "nomeComune: Multi");
		comuni.saveComune(comuni.getComune("Multi"), true);
		assertNotNull(comuni.getComune("Multi"));
	}

	@Test
	public void removedComuneIsNotFound() throws Exception {
		addComune("Rimuovi", "removed");
		comuni.removeComune("Rimuovi");
		assertNull(comuni.getComune("Rimuovi"));
	}
}
