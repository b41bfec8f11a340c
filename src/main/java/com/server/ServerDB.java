/*
 * Starts the server by running ConnectionHandler's accept loop on the main thread.
 */
package com.server;

public class ServerDB {

	public static void main(String[] args)
	{
		ConnectionHandler connectionHandler = new ConnectionHandler();
		connectionHandler.Start();
	}
}
