package it.fenvotix.people.siracl.ldap;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.schema.Schema;

/*
 * The local directory: UnboundID's in-memory LDAP server, standing in for the deployment's
 * LDAP server. It publishes the standard schema merged with people-schema.ldif and holds
 * dc=people, ou=users,dc=people and ou=comuni,dc=people.
 * */
public class LocalDirectory {

	/**
	 * Starts the directory on localhost; port 0 takes a free one (see getListenPort()).
	 */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=people");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), port, null));
		Entry schema = Schema.mergeSchemas(Schema.getDefaultStandardSchema(),
				Schema.getSchema(LocalDirectory.class.getResourceAsStream("/people-schema.ldif")))
				.getSchemaEntry().duplicate();
		// The merge drops the cn that the entry's RDN names; a test that adds definitions needs it.
		schema.addAttribute("cn", "schema");
		config.setSchema(new Schema(schema));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=people", "objectClass: domain", "dc: people");
		server.add("dn: ou=users,dc=people", "objectClass: organizationalUnit", "ou: users");
		server.add("dn: ou=comuni,dc=people", "objectClass: organizationalUnit", "ou: comuni");
		server.startListening();
		return server;
	}

	/** An InitialDirContext on an entry of the running directory, as a caller opens one. */
	public static DirContext open(InMemoryDirectoryServer server, String dn) throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://localhost:" + server.getListenPort() + "/" + dn);
		return new InitialDirContext(env);
	}

	/** Serves on port 10389 until stopped. */
	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(10389);
		System.out.println("Local directory at ldap://localhost:" + server.getListenPort()
				+ "/dc=people (Ctrl-C stops it)");
		Thread.currentThread().join();
	}
}
