/*
 * Serves one client connection on its own thread with a text command protocol. Each loop iteration
 * reads a command, replies with an acknowledgement and may then read a follow-up payload. Start
 * sends the public key. Key passes the client's RSA-encrypted key to Security. LogIn and
 * ClientData decrypt a "username:password" payload and query DBHandler. The same Security instance
 * is used by all commands of one connection. End, or any exception, ends the loop and closes the
 * socket.
 */
package com.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class Worker {
	private Thread thread;
	private Socket socket;
	DataOutputStream dataOutputStream = null;
	DataInputStream dataInputStream = null;
	Message key = null;
	Security security = new Security();
	String credentials;
	
	public Worker(Socket soc)
	{
		socket = soc;
		thread = new Thread(new Runnable() 
		{
            @Override
            public void run() 
            {
                Run();
            }
        });
		
		// Run begins as soon as the Worker is constructed; ConnectionHandler keeps the object only
		// to check IsAlive.
		thread.start();
	}
	
	public void Run()
	{
		try {
		Message message;
		
		while(true)
		{
			
			// RecieveMessage returns null when the read fails, for example when the client
			// disconnects. The dereference then throws, and the outer catch ends the session.
			message = RecieveMessage();
			
				if(message.message.equals("Start"))
				{
					System.out.print("Start OK\n");
					SendMessage(new Message("Start OK"));
					SendMessage(new Message(security.getPublicKey()));
				}
				
				if(message.message.equals("Key"))
				{
					SendMessage(new Message("Key OK"));
					key = RecieveMessage();
					System.out.print("Encripted AES:\n");
					System.out.print(key.message + "\n");
					security.decryptRSA(key.message);
					SendMessage(new Message("Key Ready"));
				}
				
				if(message.message.equals("LogIn"))
				{
					System.out.print("LogIn OK\n");
					SendMessage(new Message("LogIn OK"));
					message = RecieveMessage();
					
					try
					{
						credentials = security.decrypt(message.message);
					}
					catch(Exception e)
					{
						System.out.print(e.getMessage());
						SendMessage(new Message("Log in FAIL"));
						// Skips the remaining checks and waits for the next command.
						continue;
					}
					// For example, "ana:pw1" gives ["ana","pw1"]. Without a colon, usrPass[1]
					// throws, which ends the session.
					String[] usrPass = credentials.split(":");
					String username = usrPass[0];
					String password = usrPass[1];
					System.out.print(username + "\n");
					boolean logInSuccessful = DBHandler.LogInProcedure(username, password);
					if(logInSuccessful)
					{
						SendMessage(new Message("Log in OK"));
						System.out.print("Log in OK\n");
					}
					else
					{
						SendMessage(new Message("Log in FAIL"));
						System.out.print("Log in FAIL");
					}
				}
					
				if(message.message.equals("ClientData"))
				{
					SendMessage(new Message("ClientData OK"));
					System.out.print("ClientData OK\n");
					message = RecieveMessage();
					// Unlike LogIn, a decrypt failure here is not caught locally and ends the
					// connection.
					String credentials = security.decrypt(message.message);
					String[] usrPass = credentials.split(":");
					String username = usrPass[0];
					String password = usrPass[1];
					String result = DBHandler.SendData(username, password);
					// DBHandler's colon-joined fields are encrypted before they are sent.
					String res = security.encrypt(result);
					SendMessage(new Message(res));
					
				}
				
				if(message.message.equals("End"))
				{
				System.out.print("End OK\n");
				SendMessage(new Message("End OK"));
				break;
				}
				
			
			}
		
		}catch(Exception e) {
			System.out.println("client is off"); }
		finally {
			try {
				socket.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean IsAlive()
	{
		// Turns false once Run has returned, which lets ConnectionHandler drop this Worker.
		return thread.isAlive();
	}
	
	public void SendMessage(Message message)
	{
		try {
				dataOutputStream = new DataOutputStream(socket.getOutputStream());
				// writeUTF sends a two-byte length prefix. A string longer than 65535 encoded
				// bytes throws, and the error is only printed.
				dataOutputStream.writeUTF(message.message);
				dataOutputStream.flush();
			} 
		catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public Message RecieveMessage()
	{
		try {
				dataInputStream = new DataInputStream(socket.getInputStream());
				// Blocks until a complete length-prefixed string arrives.
				return new Message(dataInputStream.readUTF());
			} 
		catch (IOException e) {
				e.printStackTrace();
			}
		return null;
	}
}
