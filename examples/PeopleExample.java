/*
 * Runs one pass over a live directory whose URL names the base entry. It opens the users and
 * comuni subcontexts and prints the attribute definitions of the peopleUser and peopleComune
 * classes. It then adds a user keyed by its codice fiscale and a comune keyed by its name, and
 * changes and saves the user. Last, it lists both collections and removes both entries, printing
 * the result of every step.
 */
import it.fenvotix.people.siracl.ldap.PeopleComune;
import it.fenvotix.people.siracl.ldap.PeopleComuni;
import it.fenvotix.people.siracl.ldap.PeopleUser;
import it.fenvotix.people.siracl.ldap.PeopleUsers;

import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/*
 * Keeps one user and one comune in the directory, printing each step:
 * java -cp target/classes examples/PeopleExample.java ldap://localhost:10389/dc=people CF NOME
 * */
public class PeopleExample {
	public static void main(String[] args) throws Exception {
		String url = args[0], CF = args[1], nome = args[2];
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url);
		// The URL ends in the base entry, so the two lookups below are names relative to it.
		DirContext people = new InitialDirContext(env);
		PeopleUsers users = new PeopleUsers((DirContext)people.lookup("ou=users"));
		PeopleComuni comuni = new PeopleComuni((DirContext)people.lookup("ou=comuni"));

		System.out.println("peopleUser: " + users.getUserAttributes("peopleUser"));
		System.out.println("peopleComune: " + comuni.getComuneAttributes("peopleComune"));

		Hashtable values = new Hashtable();
		values.put("peopleCodiceFiscale", CF);
		values.put("mail", CF.toLowerCase() + "@example.org");
		users.addUser(users.createUser(CF, "peopleUser", values));
		PeopleUser user = users.getUser(CF);
		System.out.println("user found: " + user);
		user.getAttributesValue().put("mail", CF.toLowerCase() + "@people.example.org");
		// Overwrite true replaces the stored entry; with false, saving onto an existing entry
		// throws NameAlreadyBoundException.
		users.saveUser(user, true);
		System.out.println("user saved, found again: " + users.getUser(CF));

		values = new Hashtable();
		values.put("nomeComune", nome);
		comuni.addComune(comuni.createComune(nome, "peopleComune", values));
		System.out.println("comune found: " + comuni.getComune(nome));

		for (Iterator i = users.getUsers(); i.hasNext();)
			System.out.println("user listed: " + i.next());
		for (Iterator i = comuni.getComuni(); i.hasNext();)
			System.out.println("comune listed: " + i.next());

		users.removeUser(CF);
		comuni.removeComune(nome);
		System.out.println("removed; user found: " + users.getUser(CF) + ", comune found: " + comuni.getComune(nome));
	}
}
