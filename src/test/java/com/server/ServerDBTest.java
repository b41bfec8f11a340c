/*
 * Runs a live end-to-end check of the server over TCP port 4444. First it resets a known
 * credentials row, then it starts ServerDB.main on a background thread. The nested Client carries
 * out the handshake: "Start", the server's RSA public key, "Key", then the client's AES key
 * wrapped with RSA. After that, each command such as "LogIn" or "ClientData" is acknowledged, and
 * the client then sends an AES-encrypted "user:password" argument. Every message is framed with
 * writeUTF and readUTF.
 */
package com.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerDBTest {

	@BeforeAll
	static void startServer() throws Exception
	{
		// Deleting before inserting leaves exactly one "ana" row, however many times the suite has
		// run.
		try (Connection dbCon = DriverManager.getConnection(DBHandler.dbURL, DBHandler.dbUsername, DBHandler.dbPassword);
			PreparedStatement delete = dbCon.prepareStatement("delete from credentials where username = ?");
			PreparedStatement insert = dbCon.prepareStatement("insert into credentials (username, password, ime, racun, stanje) values (?, ?, ?, ?, ?)"))
		{
			delete.setString(1, "ana");
			delete.executeUpdate();
			insert.setString(1, "ana");
			insert.setString(2, "secret");
			insert.setString(3, "Ana Anic");
			insert.setString(4, "160-0000000000001-23");
			insert.setString(5, "1500.50");
			insert.executeUpdate();
		}
		// The thread is a daemon so the server cannot keep the test JVM alive after the tests
		// finish.
		Thread server = new Thread(() -> ServerDB.main(new String[0]));
		server.setDaemon(true);
		server.start();
	}

	@Test
	void fullSession() throws Exception
	{
		try (Client client = new Client())
		{
			client.handshake();
			assertEquals("LogIn OK", client.ask("LogIn"));
			assertEquals("Log in OK", client.ask(client.encrypt("ana:secret")));
			assertEquals("ClientData OK", client.ask("ClientData"));
			// ClientData's reply is itself encrypted, holding name, account and balance joined by
			// colons.
			assertEquals("Ana Anic:160-0000000000001-23:1500.50", client.decrypt(client.ask(client.encrypt("ana:secret"))));
			assertEquals("End OK", client.ask("End"));
			// After "End" the server closes the connection, so a raw read hits end of stream.
			assertEquals(-1, client.in.read());
		}
	}

	@Test
	void errorPaths() throws Exception
	{
		// The second connection is closed midway, and the first must still complete its session
		// afterwards.
		try (Client other = new Client(); Client client = new Client())
		{
			other.handshake();
			client.handshake();
			assertEquals("LogIn OK", client.ask("LogIn"));
			assertEquals("Log in FAIL", client.ask(client.encrypt("ana:wrong")));
			assertEquals("ClientData OK", client.ask("ClientData"));
			// An unknown user gets each field as "null" rather than an error reply.
			assertEquals("null:null:null", client.decrypt(client.ask(client.encrypt("nobody:secret"))));
			client.close();
			assertEquals("LogIn OK", other.ask("LogIn"));
			assertEquals("Log in OK", other.ask(other.encrypt("ana:secret")));
			assertEquals("End OK", other.ask("End"));
		}
	}

	// A client written from the README's protocol.
	static class Client implements AutoCloseable
	{
		Socket socket;
		DataInputStream in;
		DataOutputStream out;
		SecretKey aesKey;

		Client() throws Exception
		{
			// The server thread may not be listening yet, so the client makes up to 51 attempts
			// 100 ms apart (about 5 seconds) before rethrowing.
			for (int tries = 0; socket == null; tries++)
			{
				try {
					socket = new Socket("localhost", 4444);
				}
				catch (IOException e) {
					if (tries == 50) throw e;
					Thread.sleep(100);
				}
			}
			// The read timeout makes a silent server fail the test after 10 seconds instead of
			// blocking forever.
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
		}

		String ask(String text) throws IOException
		{
			out.writeUTF(text);
			return in.readUTF();
		}

		void handshake() throws Exception
		{
			assertEquals("Start OK", ask("Start"));
			// The public key arrives as an unprompted message right after "Start OK", matching
			// Security.getPublicKey's format.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(in.readUTF())));
			aesKey = KeyGenerator.getInstance("AES").generateKey();
			Cipher rsa = Cipher.getInstance("RSA");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey);
			assertEquals("Key OK", ask("Key"));
			assertEquals("Key Ready", ask(Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getEncoded()))));
		}

		String encrypt(String text) throws Exception
		{
			Cipher aes = Cipher.getInstance("AES");
			aes.init(Cipher.ENCRYPT_MODE, aesKey);
			return Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}

		String decrypt(String encrypted) throws Exception
		{
			Cipher aes = Cipher.getInstance("AES");
			aes.init(Cipher.DECRYPT_MODE, aesKey);
			return new String(aes.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
		}

		public void close() throws IOException
		{
			socket.close();
		}
	}
}
